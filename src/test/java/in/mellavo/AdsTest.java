/*
 * Checks, through calls the game sends over the bridge channel, how the main activity handles ads.
 * It covers which ad types show, and which tracking messages reach the game on load, show and
 * failure. It also checks that a price-ceiling update reaches the interstitial code. Finally, it
 * checks when runtime values initialize the separate ads wrapper read through isInitialized.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ads.amazon.AmazonAds;

import bridge.DartBridge;

import in.mellavo.wordtripsearch.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The ads that the app starts, through the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameTestBase {

    @Test
    public void startLoadsBothInterstitialsAndTheGameShowsOnlyALoadedOne() {
        // The activity is built with create() only, not with launch(), so it has not been started
        // or resumed when ready is sent.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        engine = controller.get().getFlutterEngine();
        engine.callHost(DartBridge.CHANNEL, "ready", null);
        // Only INTERSTITIAL shows. RV_BACKFILL and BANNER return false, and the failed backfill
        // show is reported to the game as an rvb-view_error tracking message.
        assertEquals("false", call("a", "showInterstitial", "adType", "RV_BACKFILL", "placement", "menu", "requestId", "r0"));
        assertEquals("false", call("a", "showInterstitial", "adType", "BANNER", "placement", "menu", "requestId", "r0"));
        String sent = sent();
        assertTrue(sent, sent.contains("ad_tracking_max:rvb-view_error:"));
        // The it-load and rvb-load messages show that both kinds were requested right after ready,
        // before any show.
        assertTrue(sent, sent.contains("ad_tracking_max:it-load:") && sent.contains("ad_tracking_max:rvb-load:"));

        // A loaded interstitial shows and returns true. The hidden message echoes this call's
        // placement and requestId, so the game can match it to r1.
        assertEquals("true", call("a", "showInterstitial", "adType", "INTERSTITIAL", "placement", "level_end", "requestId", "r1"));
        sent = sent();
        assertTrue(sent, sent.contains("ad_tracking_max:show_end:"));
        assertTrue(sent, sent.contains("\"action\":\"interstitialHidden\",\"placement\":\"level_end\",\"requestId\":\"r1\""));
        // A second show straight after r1 also returns true, which requires another interstitial
        // to be loaded by then.
        assertEquals("true", call("a", "showInterstitial", "adType", "INTERSTITIAL", "placement", "level_end", "requestId", "r2"));
    }

    @Test
    public void priceCeilingCallReachesTheInterstitialManager() {
        launch(null, true);
        // Every value is passed as a string, and the logged call shows the ceiling 1.5 unchanged
        // for the given ad unit.
        call("a", "updatePriceCeiling", "interstitialAdUnit", "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", "interstitialCPMCeil", "1.5",
                "interstitialCPMFloor", "1.0", "timeLimitForAdReload", "30000", "reloadCapPerImpression", "1");
        assertTrue(ShadowLog.getLogsForTag("wordsearchtrip").stream().anyMatch(item ->
                item.msg.contains("PCFIT: actual setInterstitialPriceCeilingCPM YOUR_MAX_INTERSTITIAL_AD_UNIT_ID 1.5")));
    }

    @Test
    public void runtimeValuesRegisterApsOnlyForAConfiguredSetting() {
        launch(null, true);
        // An aapsev_it value together with an int adsetting_it of 5 leaves the wrapper
        // uninitialized. A later adsetting_it given as the string 7 initializes it.
        call("a", "runtimeValues", "values", Map.of("aapsev_it", "3_7", "adsetting_it", 5));
        assertFalse(new AmazonAds().isInitialized());
        call("a", "runtimeValues", "values", Map.of("adsetting_it", "7"));
        assertTrue(new AmazonAds().isInitialized());
    }
}
