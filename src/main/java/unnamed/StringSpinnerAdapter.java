/*
 * Backs a Spinner used as a popup menu: the closed spinner shows a blank TextView, while the
 * dropdown lists the strings with entry 0 styled in bold italic as a header. TreeAdapter shares
 * one instance across its rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.R;

import java.util.List;

public class StringSpinnerAdapter extends BaseAdapter {
	List<String> items;
	LayoutInflater inflater;
	Context context;

	public StringSpinnerAdapter(List<String> items, Context ctx) {
		this.items = items;
		context = ctx;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int i) {
		return items.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View view, ViewGroup viewgroup) {
		// A fresh empty TextView is returned on each call, ignoring the recycled view, so the
		// closed spinner never shows the selected entry.
		TextView txt = new TextView(context);
		txt.setText("");
		return txt;
	}

	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		TextView txt = (TextView) inflater.inflate(
				R.layout.support_simple_spinner_dropdown_item, parent, false);
		txt.setTextSize(15);
		txt.setText(items.get(position));

		if (position == 0) {
			txt.setTypeface(null, Typeface.BOLD_ITALIC);
		} else {
			txt.setTypeface(null, Typeface.NORMAL);
		}
		return txt;
	}
}
