package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner, which is not rebuilt: load puts a plain placeholder banner
 * into the given layout and destroy takes it out.
 */
public class AdBanner {
    private final Activity activity;
    private final LinearLayout layout;
    private TextView banner;

    public AdBanner(Activity activity, int id, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public AdBanner setAdUnitId(String adUnitId) {
        return this;
    }

    public AdBanner setTestMode(boolean testMode) {
        return this;
    }

    public void load() {
        banner = new TextView(activity);
        banner.setText("Ad banner (stand-in)");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.parseColor("#FFE082"));
        banner.setPadding(0, 24, 0, 24);
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void destroy() {
        if (banner != null)
            layout.removeView(banner);
        banner = null;
    }
}
