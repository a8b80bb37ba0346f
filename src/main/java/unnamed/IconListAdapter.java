/*
 * Shows one drawable per entry of a list of resource names. Each row inflates item_icon once and
 * keeps its ImageView in an IconViewHolder tag. On every bind, the stored name is turned into a
 * drawable id through MindMapHelper.getResourceId. The caller's list is held by reference.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.science.mindmap.free.R;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends BaseAdapter {
    private List<String> iconNames = new ArrayList<String>();

    public IconListAdapter(Context context, ArrayList<String> icons) {
        this.context = context;
        this.iconNames = icons;
    }

    @Override
    public int getCount() {
        return iconNames.size();
    }

    @Override
    public Object getItem(int i) {
        return iconNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class IconViewHolder {
        private ImageView iconView;
    }

    private Context context;

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        IconViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_icon, parent, false);
            holder = new IconViewHolder();
            // The ImageView is found by the icon id from the androidx loader library's R class, so
            // item_icon must give its image that same id.
            holder.iconView = (ImageView) view.findViewById(androidx.loader.R.id.icon);
            view.setTag(holder);
        } else {
            holder = (IconViewHolder)view.getTag();
        }

        String iconName = iconNames.get(i);
        // The lookup is by resource name with type "drawable" in the given context, and it is
        // redone on each bind rather than cached.
        int resId = MindMapHelper.getResourceId(iconName, "drawable", context);
        holder.iconView.setImageResource(resId);
        return view;
    }
}
