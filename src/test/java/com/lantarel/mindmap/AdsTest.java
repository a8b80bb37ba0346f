/*
 * Robolectric checks of the ad slots, the interstitial shown when the editor goes away, and the
 * wake lock. Each test builds an activity on the same 360x640dp xhdpi configuration, drives its
 * lifecycle or calls its banner method a second time, then asserts on the slot's child count, the
 * latest toast or the latest wake lock.
 */
package com.lantarel.mindmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.science.mindmap.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {
    @Test
    public void editorShowsOneBanner() {
        DetailActivity editor = TestMaps.openEditor(TestMaps.createMap("Ads"));
        LinearLayout slot = editor.findViewById(R.id.llforad);
        assertEquals(1, slot.getChildCount());
        // A second call must not stack another banner: the slot still holds exactly one child
        // afterwards.
        editor.displayBannerAds();
        assertEquals(1, slot.getChildCount());
    }

    @Test
    public void homeShowsOneBanner() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout slot = home.findViewById(R.id.llforad);
        assertEquals(1, slot.getChildCount());
        // Same check on the home screen, passing the slot and the home ad unit explicitly with
        // false as the first argument.
        home.displayBannerAds(false, slot, home.getString(R.string.ad_unit_home));
        assertEquals(1, slot.getChildCount());
    }

    @Test
    public void leavingEditorShowsInterstitial() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("detail", new Gson().toJson(TestMaps.createMap("Leave")));
        ActivityController<DetailActivity> editor = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // Pausing and stopping alone must not produce the interstitial toast; it is tied to
        // destroy.
        editor.pause().stop();
        assertNull(ShadowToast.getTextOfLatestToast());
        editor.destroy();
        // Running the main looper's queued work after destroy lets whatever destroy scheduled
        // happen before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Interstitial ad (stand-in)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wakeLockHeldOnlyWhileResumed() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // getLatestWakeLock is the lock HomeActivity created during setup, so held/released here
        // tracks resume and pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        home.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        home.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
