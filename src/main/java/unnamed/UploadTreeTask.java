/*
 * Publishes the given mind maps to a server while a progress dialog is shown. onPreExecute opens
 * the dialog on the UI thread, and doInBackground exports the trees to a string and posts it with
 * identifying fields as a multipart form. onPostExecute then dismisses the dialog and shows the
 * reply in a toast. Any failure, including an empty tree list, is caught and becomes a fixed error
 * message.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadTreeTask extends AsyncTask<String, Integer, String> {
	Context context;
	MindMapDatabase database;
	LinkedList<Tree> trees;
	
	ProgressDialog progressDialog;

	public UploadTreeTask(Context context, LinkedList<Tree> trees,
			MindMapDatabase database) {
		this.context = context;
		this.trees = trees;
		this.database = database;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setTitle("Public Mind Map");
		progressDialog.setMessage("Please waiting ...");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			HttpClient httpclient = new DefaultHttpClient();
			String deviceId = MindMapHelper.getAndroidId(context);
			HttpPost httppost = new HttpPost(MindMapHelper.addMapUrl);

			String file = MindMapHelper.exportMaps(context, trees,
					database, deviceId,true);
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder
					.create();
			// Browser-compatible mode writes only the Content-Disposition header for each part.
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			ContentType contentType = ContentType.create("text/plain", "UTF-8");

			entityBuilder.addTextBody("device_id", deviceId);
			// The form describes the first tree only; an empty list throws here and ends in the
			// error message.
			entityBuilder.addTextBody("id_local", trees.get(0).getId() + "");
			// name and path carry an explicit UTF-8 text/plain type so non-ASCII text is encoded;
			// the other parts use the builder's default type without a charset.
			entityBuilder.addTextBody("name", trees.get(0).getName(),
					contentType);
			entityBuilder.addTextBody("path", file, contentType);
			entityBuilder.addTextBody("package",context.getPackageName());
			HttpEntity entity = entityBuilder.build();
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			InputStream is = response.getEntity().getContent();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String temp;
			// Only the first line of the response is used
			if ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "Error Exception !";
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	/**
	 * Runs on the UI thread from onPostExecute, and the dialog from onPreExecute is dismissed
	 * before the toast.
	 */
	protected void showResult(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
	}

}
