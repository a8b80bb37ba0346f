/*
 * Base activity that shows a banner and loads an interstitial ad only for non-premium users when
 * AdLimitManager reports priority 2, and keeps a full wake lock while in the foreground. onCreate
 * calls init, which builds the wake lock; onResume acquires it and onPause releases it. Each ad
 * field is filled on the first qualifying call, and later calls return early while it is non-null.
 * showInterAds depends on loadinterads having run and finished loading, and onDestroy destroys the
 * banner.
 */
package com.calvorio.mylibrary.activity;

import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import anti.ad.limit.AdLimitManager;

import unnamed.AdBanner;
import unnamed.AdInterstitial;

public class BaseActivity extends AppCompatActivity {
    public AdBanner admobBanner;
    public AdInterstitial admobInters;
    private PowerManager.WakeLock wl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here and is not held until onResume acquires it.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myapp:wakelocktag");
    }

    public void displayBannerAds(boolean isPremium, LinearLayout lnAds, String adId) {
        if (isPremium) {
            return;
        }
        // A new AdLimitManager is built on each call, and only priority 2 leads to loading; any
        // other value returns without creating an ad.
        int adsPriority = new AdLimitManager(this).getAdsPriority();
        if (adsPriority == 2) {
            // An existing banner is kept, so repeated calls don't add another banner to lnAds.
            if (admobBanner != null) {
                return;
            }
            Log.d("xxx", "Hello world B");
            admobBanner = new AdBanner(this, 101, lnAds);
            admobBanner.setAdUnitId(adId).setTestMode(false).load();
        }
    }

    public void loadinterads(boolean isPremium, String adId) {
        if (isPremium) {
            return;
        }
        int adsPriority = new AdLimitManager(this).getAdsPriority();
        if (adsPriority == 2) {
            if (admobInters != null) {
                return;
            }
            Log.d("xxx", "Hello world I");

            admobInters = new AdInterstitial(this);
            admobInters.setTestMode(false).setAdUnitId(adId).load();
        }
    }
    public void showInterAds() {
        // A call before loading has finished does nothing and does not retry later.
        if (admobInters != null && admobInters.isLoaded()) {
            admobInters.show();
        }
    }

    @Override
    public void onDestroy() {
        // An exception from destroy is printed instead of thrown so that super.onDestroy still
        // runs.
        try {
            if (admobBanner != null) admobBanner.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // wl is null only if init did not run, for example when a subclass overrides init without
        // calling super.
        if (wl != null)
            wl.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wl != null)
            wl.acquire();

    }
}
