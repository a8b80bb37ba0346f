package unnamed;

import android.content.Context;

public class DensityUtils {

	public static float dpToPx(Context context, float dp) {
		float density = getDensity(context);
		return dp * density;
	}

	/**
	 * Example: an xdpi of 320 gives a density of 2, so 100 px is 50 dp.
	 */
	public static float pxToDp(Context context, float px) {
		float density = getDensity(context);
		return px / density;
	}

	private static float getDensity(Context context) {
		// Pixels per dp, taken from the horizontal dpi
		return context.getResources().getDisplayMetrics().xdpi / 160f;
	}

}
