/*
 * Binds saved mind maps (Tree objects) to item_tree rows, each showing an icon decoded from a file
 * path, the name, a localized update time and a per-row Spinner menu. Choosing a menu entry calls
 * performMenuAction, which hands edit and delete to HomeActivity, exports through MindMapHelper,
 * or starts an UploadTreeTask. Two activity references are kept: context comes from the
 * constructor and serves inflation, dialogs and toasts, while activity must be set through
 * setActivity before any menu action that calls it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarel.mindmap.HomeActivity;
import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

public class TreeAdapter extends BaseAdapter {

    private HomeActivity context;
    /**
     * Stays null until setActivity is called; the edit, edit-text, delete and upload actions all
     * dereference it.
     */
    private HomeActivity activity;
    private LinkedList<Tree> trees = new LinkedList<Tree>();
    private StringSpinnerAdapter menuAdapter;
    private MindMapDatabase mapStorage;

    public TreeAdapter(HomeActivity context, LinkedList<Tree> trees, MindMapDatabase storage) {
        this.context = context;
        this.mapStorage = storage;
        this.trees = trees;
        // One StringSpinnerAdapter over the menu_home strings is shared by every row's Spinner.
        // Entry 0 is the header, so actions start at entry 1.
        menuAdapter = new StringSpinnerAdapter(Arrays.asList(context.getResources().getStringArray(R.array.menu_home)), context);
    }

    public void setActivity(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if (this.trees != null)
            return this.trees.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return getTree(i);
    }

    public Tree getTree(int index) {
        return this.trees.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class TreeViewHolder {
        private TextView nameView;
        private TextView updateTimeView;
        private ImageView iconView;
        private Spinner menuSpinner;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        final Tree tree = getTree(i);
        TreeViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_tree, parent, false);

            holder = new TreeViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tree_name);
            holder.updateTimeView = (TextView) view.findViewById(R.id.tree_update_time);
            holder.iconView = (ImageView) view.findViewById(R.id.tree_icon);
            holder.menuSpinner = (Spinner) view.findViewById(R.id.sp);

            view.setTag(holder);
        } else {
            holder = (TreeViewHolder)view.getTag();
        }

        String icon = tree.getIcon();
        // A null or empty path, or a file BitmapFactory cannot decode (decodeFile then returns
        // null), falls back to ic_launcher, so a recycled row never keeps the previous map's
        // bitmap.
        if (icon != null && !icon.equals("")) {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(icon, options);
            if (bitmap != null) {
                holder.iconView.setImageBitmap(bitmap);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_launcher);
            }
        } else {
            holder.iconView.setImageResource(R.drawable.ic_launcher);
        }

        holder.nameView.setText(tree.getName());

        String date = formatDate(tree.getUpdateTime());
        // Visibility is set in both branches because the row may be recycled from one where the
        // time was hidden.
        if (date.equals("")) {
            holder.updateTimeView.setVisibility(View.GONE);
        }
        else {
            holder.updateTimeView.setVisibility(View.VISIBLE);
        }
        holder.updateTimeView.setText(date);

        holder.menuSpinner.setAdapter(menuAdapter);

        final TreeViewHolder fHolder = holder;

        // The listener is replaced on every bind, so the captured i always matches the tree this
        // row currently shows.
        holder.menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // The Spinner also reports its initial selection of 0 when first laid out, and
                // this guard ignores it. Spinner entry 1 maps to action 0, so picking entry 3 runs
                // action 2, export.
                if (index != 0) {
                    // index 0 is the header entry; reset to it after each action
                    performMenuAction((index - 1), i);
                    fHolder.menuSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    private void performMenuAction(int index, final int position) {
        // Actions by index: 0 passes the Tree to editTree, 1 calls editTreeText with the row
        // position, 2 exports, 3 asks before deleting, and 4 uploads. Any other value does
        // nothing.
        if (index == 0) {
            activity.editTree(trees.get(position));
        }
        if (index == 1) {
            activity.editTreeText(position);
        }
        if (index == 2) {
            // Export
            LinkedList<Tree> treeExport = new LinkedList<>();
            treeExport.add(trees.get(position));
            try {
                // Export takes a one-element list. The string it returns is shown as a toast, and
                // any exception gives an "Export Error !" toast instead.
                String file = MindMapHelper.exportMaps(context, treeExport, mapStorage, "", false);
                Toast.makeText(context, file, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Export Error !", Toast.LENGTH_SHORT).show();
            }
        }
        if (index == 3) {
            // delete
            AlertDialog deleteTreeDialog = this.buildDeleteDialog(position);
            deleteTreeDialog.show();
        }
        if (index == 4) {
            // Upload
            LinkedList<Tree> treeUpload = new LinkedList<>();
            treeUpload.add(trees.get(position));
            (new UploadTreeTask(activity, treeUpload, mapStorage)).execute();
        }
    }

    private String formatDate(Long l) {
        try {
            // A null Long makes unboxing throw, which yields "" and hides the time view. Otherwise
            // the result is the locale's short date, a space, the locale's time and a trailing
            // space.
            Date time = new Date(l);
            java.text.DateFormat df = DateFormat.getDateFormat(context);
            java.text.DateFormat tf = DateFormat.getTimeFormat(context);
            return df.format(time) + " " + tf.format(time)+" ";
        } catch (Exception e) {
            return "";
        }
    }

    private AlertDialog buildDeleteDialog(final int position) {
        return new AlertDialog.Builder(context)
                .setTitle("Remove Mind Map")
                .setMessage("Are you sure ?")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The position captured when the dialog was built is passed to deleteTree.
                        // Failures are printed, and the dialog closes as usual for a positive
                        // button.
                        try {
                            activity.deleteTree(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
    }


}
