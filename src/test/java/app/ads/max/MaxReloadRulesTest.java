/*
 * Checks that a loaded interstitial is reloaded only when its revenue is under the floor and the
 * reload deadline lies more than the 30000 ms limit ahead.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;

import adconfig.AdUnitConfig;

import com.applovin.mediation.MaxAd;

import in.mellavo.wordtripsearch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class MaxReloadRulesTest {
    @Test
    public void reloadNeedsRevenueBelowFloorAndEnoughTimeLeft() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MaxInterstitialManager m = MaxInterstitialManager.INSTANCE;
        AdUnitConfig it = new AdUnitConfig("unit-it", "INTERSTITIAL", 1, "it");
        m.addConfig(it);
        m.initAds();
        m.updatePriceCeiling(TrackedEvents.priceCall("unit-it", "1.5", "1.0", "30000", "5"));
        long now = TimeUtils.currentTimeMillis();
        m.setReloadTime("" + (now + 60000));
        // Three loads each give no request: zero revenue with a minute left, 0.0005 with 20000 ms
        // left, and 0.0005 after the deadline has passed. The count therefore stays at 1.
        m.onAdLoaded(new MaxAd("unit-it", null, 0));
        m.setReloadTime("" + (now + 20000));
        m.onAdLoaded(new MaxAd("unit-it", null, 0.0005));
        m.setReloadTime("" + (now - 1000));
        m.onAdLoaded(new MaxAd("unit-it", null, 0.0005));
        assertEquals(1, it.getRequestCount());
        m.setReloadTime("" + (now + 60000));
        m.onAdLoaded(new MaxAd("unit-it", null, 0.0005));
        assertEquals(2, it.getRequestCount());
    }
}
