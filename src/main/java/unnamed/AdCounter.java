/*
 * Keeps a counter in the private "ChessPlayer" preferences file under adsCountKey, raising it by
 * one on each updateAdsCount call or setting it to zero when asked.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AdCounter {

	private Context context;
	public static String adsCountKey = "adscount";
	public static String adsCountKey2 = "adscount2";

	public AdCounter(Context context) {
		this.context = context;
	}

	public void updateAdsCount(boolean isReset) {
		SharedPreferences.Editor editor = this.context.getSharedPreferences(
				"ChessPlayer", Context.MODE_PRIVATE).edit();
		int count = this.context.getSharedPreferences("ChessPlayer",
				Context.MODE_PRIVATE).getInt(adsCountKey, 0);
		count++;
		editor.putInt(adsCountKey, count);
		// Both puts target the same key in one editor, so the later zero replaces the increment.
		if(isReset)editor.putInt(adsCountKey, 0);
		editor.commit();
	}
}
