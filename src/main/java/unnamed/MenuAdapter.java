/*
 * Binds menu Items, each an icon resource id and a name, to item_menu rows. A flag chosen at
 * construction switches every row between a square compact icon and a wider default icon. Row
 * views are recycled through a MenuViewHolder tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarel.mindmap.model.Item;
import com.science.mindmap.free.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private List<Item> items = new ArrayList<>();
    /**
     * Package-visible and false by default, so the two-argument constructor gives the default icon
     * size.
     */
    boolean compactIcons = false;

    public MenuAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    public MenuAdapter(Context context, List<Item> items, boolean compactIcons) {
        this.context = context;
        this.items = items;
        this.compactIcons = compactIcons;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public Item getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class MenuViewHolder {
        private ImageView iconView;
        private TextView nameView;

    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        final Item menuItem = getItemAt(i);
        MenuViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new MenuViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (MenuViewHolder)view.getTag();
        }
        holder.iconView.setImageResource(menuItem.getIcon());
        // Compact mode sets both width and height to icon_style_width, while the default mode
        // changes only the width and leaves the height from the layout. Both paths edit the
        // existing LayoutParams in place.
        if (compactIcons) {
            holder.iconView.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.icon_style_width);
            holder.iconView.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.icon_style_width);
        }
        else {
            holder.iconView.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.icon_width);
        }
        // Changing fields of the LayoutParams object does not by itself trigger a new layout, so
        // requestLayout is needed for the new size to show on a recycled row.
        holder.iconView.requestLayout();
        holder.nameView.setText(menuItem.getName());
        return view;
    }
}
