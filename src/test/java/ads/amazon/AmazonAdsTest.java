/*
 * Robolectric tests of the ad bid setup, driven through SharedPreferences: ids under aapsev_ keys
 * and settings under adsetting_ keys decide whether aps initializes and whether interstitials are
 * enabled. Ad views that record what is attached stand in during loading.
 */
package ads.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.wordtripsearch.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonAdsTest {
    private final List<String> seen = new ArrayList<>();

    /**
     * Stores the key with a suffix naming the value's type: :error for an AdError, :bid for a
     * DTBAdResponse, :? otherwise.
     */
    private void record(String key, Object value) {
        seen.add(key + (value instanceof AdError ? ":error" : value instanceof DTBAdResponse ? ":bid" : ":?"));
    }

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void initNeedsAConfiguredSettingAndLoadersAttachBidOrError() {
        AmazonAds aps = new AmazonAds();
        prefs.edit().putString("aapsev_bn", "3_7").putString("aapsev_it", "3").putString("adsetting_bn", "5").commit();
        aps.loadConfig();
        aps.init(activity);
        // The banner setting 5 is not among the stored ids 3 and 7, so init is expected to leave
        // aps uninitialized.
        assertFalse(aps.isInitialized());

        MaxAdView banner = new MaxAdView("banner", activity) {
            public void setLocalExtraParameter(String key, Object value) {
                record(key, value);
            }

            public void loadAd() {
                seen.add("load");
            }
        };
        BannerBidLoader bannerLoader = new BannerBidLoader();
        bannerLoader.loadBid(banner);
        // Without initialization, the banner loader attaches an error under amazon_ad_error and
        // still loads the ad.
        assertEquals(List.of("amazon_ad_error:error", "load"), seen);

        prefs.edit().putString("adsetting_bn", "7").commit();
        // Once the setting is changed to 7, one of the ids, a second init succeeds without
        // loadConfig being called again.
        aps.init(activity);
        assertTrue(aps.isInitialized());
        seen.clear();
        bannerLoader.loadBid(banner);
        assertEquals(List.of("amazon_ad_response:bid", "load"), seen);

        MaxInterstitialAd interstitial = new MaxInterstitialAd("unit-it", activity) {
            public void setLocalExtraParameter(String key, Object value) {
                record(key, value);
            }

            public void loadAd() {
                seen.add("load");
            }
        };
        InterstitialBidLoader interstitialLoader = new InterstitialBidLoader();
        seen.clear();
        interstitialLoader.loadBid(interstitial);
        // The loader is called twice, but only the first call attaches a bid; the second only
        // loads.
        interstitialLoader.loadBid(interstitial);
        assertEquals(List.of("amazon_ad_response:bid", "load", "load"), seen);
    }

    @Test
    public void runtimeIdsParseUnderscoreSeparatedInts() {
        AmazonAds aps = new AmazonAds();
        // Each case stores an id list and a setting, then checks isInterstitialEnabled; for
        // example, 3_x_7 enables setting 3 but not 7, and a matching -1 stays disabled.
        String[][] cases = {
                // value, setting, enabled
                {"3_7", "7", "true"}, {"", "0", "false"}, {"null", "0", "false"}, {"-1", "-1", "false"},
                {"3_x_7", "3", "true"}, {"3_x_7", "7", "false"}, {"_", "0", "false"}, {null, "-1", "false"}};
        for (String[] c : cases) {
            prefs.edit().putString("aapsev_it", c[0]).putString("adsetting_it", c[1]).commit();
            aps.loadConfig();
            assertEquals(c[0], Boolean.parseBoolean(c[2]), aps.isInterstitialEnabled());
        }
    }
}
