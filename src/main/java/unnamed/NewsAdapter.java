/*
 * Shows News entries as HTML-rendered text rows in item_news, with one TextView per row held in a
 * NewsViewHolder tag. MainPagerAdapter builds it for the news page.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantarel.mindmap.model.News;
import com.science.mindmap.free.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private Context context;
    private List<News> newsList = new ArrayList<News>();

    public NewsAdapter(Context context, ArrayList<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, because its size is read directly.
        return newsList.size();
    }

    @Override
    public Object getItem(int i) {
        return newsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class NewsViewHolder {
        private TextView contentView;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        NewsViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_news, parent, false);
            holder = new NewsViewHolder();
            holder.contentView = (TextView) view.findViewById(R.id.tvcontent);
            view.setTag(holder);
        } else {
            holder = (NewsViewHolder)view.getTag();
        }

        News news = newsList.get(i);

        // Entries whose device id is the literal "update" get a release sentence as a prefix.
        // Joining that sentence to the Html.fromHtml result with + produces a plain String, so
        // this branch keeps the text but not the HTML styling, while the other branch keeps the
        // styled Spanned.
        if (news.getDevice_id().equals("update")) {
            holder.contentView.setText("Today, We released lastest version "+ Html.fromHtml(newsList.get(i).getContent()));
        } else {
            holder.contentView.setText(Html.fromHtml(newsList.get(i).getContent()));
        }

        return view;
    }
}
