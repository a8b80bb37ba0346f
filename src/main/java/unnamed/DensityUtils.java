package unnamed;

import android.content.Context;

public class DensityUtils {

	public static float dpToPx(Context context, float dp) {
		float density = getDensity(context);
		return dp * density;
	}

	/**
	 * Example: at a density of 2, 100 px is 50 dp.
	 */
	public static float pxToDp(Context context, float px) {
		float density = getDensity(context);
		return px / density;
	}

	private static float getDensity(Context context) {
		// Pixels per dp: the logical density of the screen's density bucket
		return context.getResources().getDisplayMetrics().density;
	}

}
