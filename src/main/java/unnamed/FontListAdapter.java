/*
 * Feeds a list of strings into list rows, where each entry is a font file name, a name ending in
 * json, or a bare number, and getView picks the text, size and typeface by that form. The
 * constructor keeps the caller's list reference, so the caller's changes show after
 * notifyDataSetChanged. Each row view carries a FontViewHolder in its tag, so recycled rows skip
 * the view lookup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.science.mindmap.free.R;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends BaseAdapter {

    private Context context;
    private List<String> fontNames = new ArrayList<String>();

    public FontListAdapter(Context context, ArrayList<String> fontNames) {
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list shows no rows instead of failing.
        if (fontNames != null) return fontNames.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return getFontName(i);
    }

    public String getFontName(int index) {
        return fontNames.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class FontViewHolder {
        private TextView nameView;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        FontViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dialog_textview, parent, false);
            holder = new FontViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.editText);
            view.setTag(holder);
        } else {
            holder = (FontViewHolder)view.getTag();
        }
        String fontName = fontNames.get(i);
        TextView fontTextView = holder.nameView;
        // The typeface is reset first because a recycled view may still hold the font of the row
        // it showed before. Every branch below also sets the size, so no stale size survives
        // either.
        fontTextView.setText(fontName.replace(".ttf", ""));
        fontTextView.setTypeface(null);
        if (fontName.endsWith("json")) {
            fontTextView.setText(fontName.replace(".json", ""));
            fontTextView.setTextSize(18.0f);
        } else {
                // Row 0 and any .ttf name skip number parsing. A numeric entry such as "24" is
                // drawn at 24 - 10 = 14 sp, while text that is not a number falls back to 18 sp.
                if (i > 0 && !fontName.endsWith("ttf")) {
                    try {
                        int fontsize = Integer.parseInt(fontName);
                        fontTextView.setTextSize(fontsize - 10);
                    } catch (Exception e) {
                        fontTextView.setTextSize(18.0f);
                        e.printStackTrace();
                    }
                }  else {
                    fontTextView.setTextSize(18.0f);
                    // Row 0 keeps the default typeface. Other font rows load the file from the
                    // assets folder named by fonts_asset_path, as in "<path>/Sample.ttf", and use
                    // bold sans-serif if loading throws.
                    if(i > 0) {
                        try{
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fonts_asset_path) +"/" + fontName);
                            fontTextView.setTypeface(tf);
                        }catch(Exception e) {
                            Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                            fontTextView.setTypeface(tf);
                            e.printStackTrace();
                        }

                    } else {
                        fontTextView.setTypeface(null);
                    }

                }
        }
        return view;
    }
}
