package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantarel.mindmap.model.Children;
import com.lantarel.mindmap.model.MapOnline;
import com.lantarel.mindmap.model.News;
import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers: files and folders of the app, the map-sharing server's addresses, export and
 * import of maps as JSON, and the free edition's limits.
 */
public class MindMapHelper {
	/**
	 * The map-sharing server; the setting mindmap.server points it elsewhere.
	 */
	public static final String serverUrl = System.getProperty("mindmap.server", "http://localhost:8765");
	public static final String newsUrl = serverUrl + "/news?device_id=%s";
	public static final String listUrl = serverUrl + "/list";
	public static final String addMapUrl = serverUrl + "/add";
	public static final String removeAppUrl = serverUrl + "/remove?device_id=%s&id=%d";
	/**
	 * Maps the free edition holds; the full edition has no limit (Integer.MAX_VALUE).
	 */
	public static final int maxFreeMaps = 5;

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Offers the full edition in the app store; nothing is bought or unlocked here.
	 */
	public static void showBuyDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Full version")
				.setMessage("Copying nodes and more than " + maxFreeMaps + " mind maps need the full version.")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("Get it", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
									+ activity.getPackageName().replace(".free", ""))));
						} catch (Exception e) {
							showToast(activity, "No app store found");
						}
					}
				})
				.setNegativeButton(activity.getString(R.string.dialog_cancel), null)
				.show();
	}

	/**
	 * The app's folder, holding icon/ (map snapshots) and images/ (shared pictures).
	 */
	public static String getAppDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		new File(dir, "icon").mkdirs();
		new File(dir, "images").mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * The snapshot scaled to a list icon 200 pixels wide, or the launcher icon when there is none.
	 */
	public Bitmap scaleBitmapOrDefault(Bitmap bitmap, Context context) {
		if (bitmap == null || bitmap.getWidth() == 0)
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		int height = Math.max(1, Math.round(200f * bitmap.getHeight() / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, 200, height, true);
	}

	public static int getResourceId(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The trees with their nodes as a JSON array of Tree. For an upload the JSON itself is returned;
	 * otherwise it is written to a file in the app folder and that file's path is returned.
	 */
	public static String exportMaps(Context context, List<Tree> trees, MindMapDatabase database,
			String deviceId, boolean upload) throws IOException {
		for (Tree tree : trees) {
			List<Children> nodes = new ArrayList<Children>();
			Cursor c = database.queryNodes(tree.getId());
			while (c.moveToNext()) {
				nodes.add(new Children(c.getInt(0), c.getInt(4), c.getString(1), c.getString(11),
						c.getFloat(2), c.getFloat(3), c.getInt(9), c.getInt(6), c.getInt(5),
						c.getString(7), c.getInt(8)));
			}
			c.close();
			tree.setChildrens(nodes);
		}
		String json = new Gson().toJson(trees);
		if (upload)
			return json;
		File file = new File(getAppDir(context), "mindmap_" + trees.get(0).getId() + ".json");
		writeStringToFile(file, json, context);
		return file.getAbsolutePath();
	}

	/**
	 * Stores each tree and its nodes as a new local map, with new ids and every node under its own
	 * parent (a node whose parent is not in the map goes under the root).
	 */
	public static void saveMapsToDatabase(List<Tree> trees, Context context) throws IOException {
		MindMapDatabase database = new MindMapDatabase(context);
		database.open();
		for (Tree tree : trees) {
			int treeId = database.insertTreeWithFontSize(tree.getName(), "", String.valueOf(tree.getSurfaceColor()),
					tree.getLineStyle(), String.valueOf(System.currentTimeMillis()),
					String.valueOf(tree.getFontSize()), tree.getFontName());
			Map<Integer, Integer> newIds = new HashMap<Integer, Integer>();
			int rootId = -1, sort = 0;
			for (Children node : tree.getChildrens()) {
				int id = database.nextId("nodes");
				Integer parent = newIds.get(node.getParent());
				if (parent == null)
					parent = rootId;
				if (rootId == -1)
					rootId = id;
				newIds.put(node.getId(), id);
				database.insertNodeRow(treeId, id, parent, node.getText(), String.valueOf(node.getX()),
						String.valueOf(node.getY()), String.valueOf(node.getBackground()),
						String.valueOf(node.getBorder()), node.getIcon(), String.valueOf(node.getShowIcon()),
						String.valueOf(node.getShape()), node.getNotes(), "1");
				database.updateNodeSort(sort++, id);
			}
		}
		database.close();
		showToast(context, "Added to your mind maps");
	}

	/**
	 * A missing file reads as an empty JSON list: no cache yet.
	 */
	public static String readFileAsString(File file, Context context) throws IOException {
		if (!file.exists())
			return "[]";
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void writeStringToFile(File file, String text, Context context) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	public static String getNewsCachePath(Context context) {
		return new File(context.getFilesDir(), "news.json").getAbsolutePath();
	}

	public static String getOnlineCachePath(Context context) {
		return new File(context.getFilesDir(), "online.json").getAbsolutePath();
	}

	/**
	 * The cached list, or the asset (none: an empty list) before the first sync: News when isNews,
	 * else MapOnline.
	 */
	public static ArrayList<?> loadOnlineList(Context context, String assetPath, String cachePath,
			boolean isNews) throws IOException {
		File cache = new File(cachePath);
		String json = cache.exists() || assetPath == null ? readFileAsString(cache, context)
				: readStream(context.getAssets().open(assetPath));
		if (isNews)
			return new Gson().fromJson(json, new TypeToken<ArrayList<News>>() {
			}.getType());
		return new Gson().fromJson(json, new TypeToken<ArrayList<MapOnline>>() {
		}.getType());
	}

	public static String downloadText(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			return readStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
