/*
 * Supplies the three ViewPager pages for HomeActivity: position 0 lists local mind maps, 1 lists
 * online maps and 2 lists news. instantiateItem inflates a page and returns its root view, which
 * also serves as the page key, so isViewFromObject is an identity check and destroyItem removes
 * that same view. The two list views are remembered so that setTreeAdapter and setOnlineAdapter
 * can swap data into pages that already exist. If a page has not been built yet, the stored
 * adapter is the one it picks up when it is.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantarel.mindmap.DetailOnlineActivity;
import com.lantarel.mindmap.HomeActivity;
import com.lantarel.mindmap.model.MapOnline;
import com.lantarel.mindmap.model.News;
import com.science.mindmap.free.R;

import java.util.ArrayList;

public class MainPagerAdapter extends PagerAdapter {

    private HomeActivity activity;
    private ListView onlineListView;
    private ListView treeListView;
    private TreeAdapter treeAdapter;
    private OnlineTreeAdapter onlineAdapter;
    /**
     * Indexed by page position, and its length is the page count, so adding a page means adding a
     * title and a branch in instantiateItem.
     */
    String[] pageTitles = {"Your Mind Maps", "Online", "News"};


    public MainPagerAdapter(HomeActivity activity, TreeAdapter treeAdapter, OnlineTreeAdapter onlineAdapter) {
        this.activity = activity;
        this.treeAdapter = treeAdapter;
        this.onlineAdapter = onlineAdapter;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    public void setTreeAdapter(TreeAdapter adapter) {
        // Passing null stores null and then makes the notify call throw. The exception is printed
        // and the list view keeps its old adapter.
        try {
            treeAdapter = adapter;
            treeAdapter.notifyDataSetChanged();

            if (treeListView != null ) {
                treeListView.setAdapter(adapter);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnlineAdapter(OnlineTreeAdapter adapter) {
        try {
            this.onlineAdapter= adapter;
            onlineAdapter.notifyDataSetChanged();
            if (onlineListView != null ) {
                onlineListView.setAdapter(adapter);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = null;

        if (position == 0) {

            layout = inflater.inflate(R.layout.v1, null);
            treeListView = (ListView) layout.findViewById(R.id.listView1);
            treeListView.setAdapter(treeAdapter);
            // The activity itself handles row clicks on the local map list.
            treeListView.setOnItemClickListener(this.activity);
            container.addView(layout, 0);
        }

        if (position == 1) {
            layout = inflater.inflate(R.layout.v2, null);
            onlineListView = (ListView)layout.findViewById(R.id.listView2);
            onlineListView.setAdapter(this.onlineAdapter);

            onlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the clicked row, shadowing the page position. It is sent as
                    // "index" along with the map's path and ids, and the result reaches the
                    // activity under request code 9999.
                    MapOnline onlineMap = (MapOnline) onlineAdapter.getItem(position);
                    Intent intent = new Intent(activity, DetailOnlineActivity.class);
                    intent.putExtra("detail", onlineMap.getPath());
                    intent.putExtra("device_id", onlineMap.getDevice_id());
                    intent.putExtra("online_id", onlineMap.getId());
                    intent.putExtra("index", position);

                    activity.startActivityForResult(intent, 9999);
                }
            });
            container.addView(layout, 0);
        }


        if (position == 2) {
            layout = inflater.inflate(R.layout.v3, null);
            ListView newsListView = (ListView)layout.findViewById(R.id.listView3);
            try {
                // News comes from MindMapHelper using dbmaster/news.json and a cache path. If
                // loading throws, the page is still added but has no adapter, so it shows an empty
                // list.
                ArrayList<News> newsList = (ArrayList<News>) MindMapHelper.loadOnlineList(this.activity,"dbmaster/news.json",
                        MindMapHelper.getNewsCachePath(this.activity), true);
                newsListView.setAdapter(new NewsAdapter(this.activity, newsList));
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(layout, 0);
        }

        // Positions outside 0 to 2 would return null, but getCount keeps ViewPager within that
        // range.
        return layout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
