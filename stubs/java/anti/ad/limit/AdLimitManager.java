package anti.ad.limit;

import android.content.Context;

/**
 * Stand-in for the ad-limit library's manager, which is not served here. It always answers
 * priority 2, which lets ads load.
 */
public class AdLimitManager {
    public AdLimitManager(Context context) {
    }

    public int getAdsPriority() {
        return 2;
    }
}
