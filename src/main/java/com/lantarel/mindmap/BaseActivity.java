/*
 * Creates, loads and shows one banner ad and one interstitial ad for each activity instance, and
 * keeps them in public fields that subclasses can destroy or show. Each loader returns early once
 * its field is set, so repeated calls never create a second ad. A load happens only when the ad
 * limit checker reports status 2. showInter does nothing until loadinterads has created the
 * interstitial.
 */
package com.lantarel.mindmap;

import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import anti.ad.limit.AdLimitChecker;

import com.science.mindmap.free.R;

import unnamed.AdBanner;
import unnamed.AdInterstitial;

public class BaseActivity extends AppCompatActivity {
    public AdBanner admobBanner;
    public AdInterstitial admobInters;

    public void displayBannerAds() {
        try {
            if (!"free".equals("free"))
                return;

            if (admobBanner != null)
                return;
            // The checker is built fresh on each call, so the status is read again every time.
            if (new AdLimitChecker(this).getStatus() == 2) {

                // The banner is placed in the layout's llforad view; a missing view or any other
                // failure here is caught and only printed.
                admobBanner = new AdBanner(this,
                        105, (LinearLayout) this.findViewById(R.id.llforad));
                admobBanner.setAdUnitId(getString(R.string.ad_unit_home)).setTestMode(false).load();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void loadinterads(){
        if (!"free".equals("free"))
            return;
        if (admobInters != null)
            return;
        if (new AdLimitChecker(this).getStatus() == 2) {
            admobInters = new AdInterstitial(this);
            admobInters.setTestMode(false).setAdUnitId(getString(R.string.ad_unit_inter)).load();
        }
    }
    public void showInter(){
        if(admobInters!= null)
            admobInters.show();

    }
}
