/*
 * Helpers for the ad tests: one searches Robolectric's captured log for a tracking line, and the
 * other builds the method call that sets price limits.
 */
package app.ads.max;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

import org.robolectric.shadows.ShadowLog;

/** The tracking lines the app sent, read from its log, and the game's price floor call. */
final class TrackedEvents {
    /**
     * Passes when a single log line under the app's tag starts with "Sending back:" and contains
     * every part. Parts spread over several lines do not match. Otherwise it fails and lists the
     * parts.
     */
    static void assertTracked(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wordsearchtrip")) {
            boolean all = item.msg.startsWith("Sending back:");
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return;
            }
        }
        assertTrue("not tracked: " + String.join(" ", parts), false);
    }

    /**
     * Every value is a string, including the time limit and the cap, and the updated ad type is
     * fixed to INTERSTITIAL.
     */
    static MethodCall priceCall(String unit, String ceil, String floor, String timeLimit, String cap) {
        Map<String, Object> args = new HashMap<>();
        args.put("interstitialAdUnit", unit);
        args.put("interstitialCPMCeil", ceil);
        args.put("interstitialCPMFloor", floor);
        args.put("updateAdUnit", "INTERSTITIAL");
        args.put("timeLimitForAdReload", timeLimit);
        args.put("reloadCapPerImpression", cap);
        return new MethodCall("updatePriceCeiling", args);
    }
}
