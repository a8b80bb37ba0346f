package anti.ad.limit;

import android.content.Context;

/**
 * Stand-in for the ad-limit library's checker, which is not served here. It always answers 2,
 * the status that lets ads load.
 */
public class AdLimitChecker {
    public AdLimitChecker(Context context) {
    }

    public int getStatus() {
        return 2;
    }
}
