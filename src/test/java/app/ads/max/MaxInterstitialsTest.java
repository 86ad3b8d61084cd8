package app.ads.max;

import static app.ads.max.TrackedEvents.assertTracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adconfig.AdUnitConfig;
import adstate.AdState;

import in.mellavo.wordtripsearch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxInterstitialsTest {
    @Test
    public void initLoadsEachConfigShowsReadyAdAndRefusesOthers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaxInterstitialManager m = MaxInterstitialManager.INSTANCE;
        m.addConfig(new AdUnitConfig("unit-it", "INTERSTITIAL", 1, "it"));
        m.addConfig(new AdUnitConfig("unit-rv", "RV_BACKFILL", 2, "rvb"));
        m.initAds();
        assertFalse(m.showInterstitial("RV_BACKFILL", "menu", "r0"));
        assertTracked("ad_tracking_max:interstitial_init:");
        assertTracked("ad_tracking_max:rvb-view_error:", ":unit-rv:");

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.isAdReady("INTERSTITIAL"));
        assertTrue(m.isAdReady("RV_BACKFILL"));
        assertTracked("ad_tracking_max:it-load:");

        assertTrue(m.showInterstitial("INTERSTITIAL", "level_end", "r1"));
        assertTrue(m.isShowing());
        assertEquals(true, AdState.adConsumed.get("INTERSTITIAL"));
        assertTracked("ad_tracking_max:it-view_request:", ":level_end:");
        assertTracked("ad_tracking_max:show_start:", ":level_end:INTERSTITIAL:");

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(m.isShowing());
        assertNull(AdState.adConsumed.get("INTERSTITIAL"));
        assertTracked("ad_tracking_max:show_end:", ":level_end:INTERSTITIAL:");
        String told = activity.getFlutterEngine().toGame.get(activity.getFlutterEngine().toGame.size() - 1).arguments.toString();
        assertTrue(told, told.contains("interstitialHidden") && told.contains("\"r1\""));
        assertFalse(m.isAdReady("INTERSTITIAL"));
        assertTrue(m.isAdReady("RV_BACKFILL"));
    }
}
