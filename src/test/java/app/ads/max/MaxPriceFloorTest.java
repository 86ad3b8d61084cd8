/*
 * Checks how the interstitial manager applies price limits sent as a game method call, and how a
 * low-revenue load triggers a reload. Limits for a unit are held until an ad of that unit is
 * requested. A reload happens at most once, matching the cap of 1.
 */
package app.ads.max;

import static app.ads.max.TrackedEvents.assertTracked;
import static app.ads.max.TrackedEvents.priceCall;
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
public class MaxPriceFloorTest {
    @Test
    public void pendingCeilingAppliesOnRequestAndLowLoadReloadsOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MaxInterstitialManager m = MaxInterstitialManager.INSTANCE;
        m.updatePriceCeiling(priceCall("unit-it", "1.5", "1.0", "30000", "1"));
        m.setReloadTime("" + (TimeUtils.currentTimeMillis() + 60000));
        AdUnitConfig it = new AdUnitConfig("unit-it", "INTERSTITIAL", 1, "it");
        m.addConfig(it);
        m.initAds();
        // Revenue 0.0005 × 1000 = 0.50 is under the 1.00 floor with a minute left, so one reload
        // request raises the count from 1 to 2.
        m.onAdLoaded(new MaxAd("unit-it", null, 0.0005));
        assertTracked("ad_tracking_max:price_floor_interstitial:load@0:", ":stub@1.50_1.00@0.50@0@");
        assertEquals(2, it.getRequestCount());
        // A second low load is still tracked but makes no request, because the cap of 1 is used
        // up.
        m.onAdLoaded(new MaxAd("unit-it", null, 0.0005));
        assertTracked("ad_tracking_max:price_floor_interstitial:load@1:");
        assertEquals(2, it.getRequestCount());

        // Values for another unit wait until an ad of that unit is requested.
        m.updatePriceCeiling(priceCall("unit-new", "3", "2", "30000", "1"));
        AdUnitConfig next = new AdUnitConfig("unit-new", "INTERSTITIAL", 1, "it");
        m.registerAd(next);
        m.loadAdsOfType(1);
        // Revenue 0.0025 × 1000 = 2.50 is above the 2.00 floor, so no reload follows and the count
        // stays at the single request.
        m.onAdLoaded(new MaxAd("unit-new", null, 0.0025));
        assertTracked(":price_floor_interstitial:load@1:", ":stub@3.00_2.00@2.50@1@");
        assertEquals(1, next.getRequestCount());
    }
}
