/*
 * Refreshes two local caches in the background. It fetches this device's news list, carries each
 * item's read state over from the cached copy and rewrites the cache, then fetches the online file
 * list and stores it. Each stage has its own try, so a failure in the news stage still lets the
 * list stage run, and the result is always null.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.lantarel.mindmap.model.News;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

public class NewsSyncTask extends AsyncTask<Context, Void, String> {

	@Override
	protected String doInBackground(Context... params) {
		Context context = params[0];
		try {
			String content = MindMapHelper.downloadText(String.format(
					MindMapHelper.newsUrl, MindMapHelper.getAndroidId(context)));
			// An empty reply leaves the news cache untouched.
			if (!content.trim().equals("")) {
				ArrayList<News> listNews = new Gson()
						.fromJson(MindMapHelper.readFileAsString(
								new File(MindMapHelper.getNewsCachePath(context)),
								context), new TypeToken<ArrayList<News>>() {
						}.getType());
				ArrayList<News> listNewsOn = new Gson().fromJson(content,
						new TypeToken<ArrayList<News>>() {
						}.getType());
				// An item found in the cache keeps unread 0 if it was read there and otherwise
				// gets 1. An item missing from a non-empty cache ends with 1, and with an empty
				// cache the server's value stands.
				for (News newsOn : listNewsOn) {
					for (News newsCache : listNews) {
						if (newsOn.getId() == newsCache.getId()) {
							if (newsCache.getUnreaded() == 0)
								newsOn.setUnreaded(0);
							else
								newsOn.setUnreaded(1);
							break;
						} else {
							newsOn.setUnreaded(1);
						}
					}
				}
				String strNews = new Gson().toJson(listNewsOn);
				MindMapHelper.writeStringToFile(
						new File(MindMapHelper.getNewsCachePath(context)),
						strNews, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String listFiles = MindMapHelper
					.downloadText(MindMapHelper.listUrl);
			// Replies of ten characters or fewer are not written, so the previous cache stays.
			if (!listFiles.trim().equals("") && listFiles.length() > 10) {
				MindMapHelper.writeStringToFile(
						new File(MindMapHelper.getOnlineCachePath(context)), listFiles,
						context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
