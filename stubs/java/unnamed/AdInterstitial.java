package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the ad network's interstitial, which is not rebuilt: it is loaded once load runs,
 * and show puts up a plain placeholder that says it stands for an ad.
 */
public class AdInterstitial {
    private final Activity activity;
    private boolean loaded;

    public AdInterstitial(Activity activity) {
        this.activity = activity;
    }

    public AdInterstitial setTestMode(boolean testMode) {
        return this;
    }

    public AdInterstitial setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Toast.makeText(activity.getApplicationContext(), "Interstitial ad (stand-in)", Toast.LENGTH_LONG).show();
    }
}
