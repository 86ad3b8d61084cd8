/*
 * Checks, with the main activity set up under Robolectric, how the shared interstitial manager
 * accepts load requests by type and retries a unit that fails to load. Right after initAds, loads
 * of types 0 and 1 are refused and type 3 is accepted. Idling the main looper then shows the
 * failing unit's retry count climbing on a doubling schedule.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adconfig.AdUnitConfig;

import in.mellavo.wordtripsearch.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MaxLoadingRulesTest {
    @Test
    public void busyTypesAreRefusedAndFailuresRetryWithCappedBackoff() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MaxInterstitialManager m = MaxInterstitialManager.INSTANCE;
        // An empty unit id makes this config fail to load, which produces the load_fail and retry
        // tracking checked below.
        AdUnitConfig broken = new AdUnitConfig("", "BROKEN", 2, "br");
        m.addConfig(new AdUnitConfig("unit-it", "INTERSTITIAL", 1, "it"));
        m.addConfig(broken);
        m.initAds();
        assertFalse(m.loadAdsOfType(0));
        assertFalse(m.loadAdsOfType(1));
        assertTrue(m.loadAdsOfType(3));

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        assertTrue(m.isAdReady("INTERSTITIAL"));
        assertEquals(1, broken.getRetryCount());
        TrackedEvents.assertTracked("ad_tracking_max:br-load_fail:");
        // Retry n waits 2^n seconds, at most 64.
        for (int n = 1; n <= 7; n++) {
            // For n=1 the wait is 2000 ms, and n=6 and n=7 both wait 64000 ms, so the loop runs
            // one step past the cap. Stopping 1 ms short must leave the count unchanged.
            long wait = 1000L << Math.min(6, n);
            looper.idleFor(Duration.ofMillis(wait - 1));
            assertEquals(n, broken.getRetryCount());
            looper.idleFor(Duration.ofMillis(1));
            assertEquals(n + 1, broken.getRetryCount());
        }
        TrackedEvents.assertTracked("ad_tracking_max:br-retry:");
        assertTrue(m.loadAdsOfType(0));
    }
}
