/*
 * Lists online mind maps in item_tree_online rows, each showing the ic_launcher drawable, the map
 * name, and an HTML line with a view count and creation date. MainPagerAdapter reads items back
 * through getItem to open the detail screen, so getItem's index must match the list order.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarel.mindmap.model.MapOnline;
import com.science.mindmap.free.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OnlineTreeAdapter extends BaseAdapter {

    private List<MapOnline> onlineMaps = new ArrayList<MapOnline>();
    private Context context;

    public OnlineTreeAdapter(Context context, ArrayList<MapOnline> onlineMaps) {
        this.context = context;
        this.onlineMaps = onlineMaps;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (onlineMaps != null)
            return onlineMaps.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return onlineMaps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class OnlineTreeViewHolder {
        private TextView nameView;
        private TextView dateView;
        private ImageView iconView;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        OnlineTreeViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_tree_online, parent, false);
            holder = new OnlineTreeViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tree_name);
            holder.dateView = (TextView) view.findViewById(R.id.tree_update_time);
            holder.iconView = (ImageView) view.findViewById(R.id.tree_icon);

            view.setTag(holder);
        } else {
            holder = (OnlineTreeViewHolder)view.getTag();
        }

        MapOnline onlineMap = onlineMaps.get(i);

        // Every row gets the same fixed drawable, so recycled rows need no icon reset.
        holder.iconView.setImageResource(R.drawable.ic_launcher);
        holder.nameView.setText(onlineMap.getName());

        // The pattern groups digits in threes using the default locale's separator, so 1234567
        // becomes "1,234,567" in an English locale. The count is then wrapped in bold italic and
        // followed by " views", a line break and the creation date.
        DecimalFormat df = new DecimalFormat("###,###,###");
        String views = df.format(onlineMap.getView());
        String des = "<i><b>" + views + "</b></i> views <br/>" + onlineMap.getCreate_date();
        holder.dateView.setText(Html.fromHtml(des));
        return view;
    }
}
