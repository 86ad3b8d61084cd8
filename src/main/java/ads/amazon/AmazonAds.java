/*
 * Decides from remote config values whether the Amazon ads SDK is used, and registers it with MAX
 * as the mediating network when it is. loadConfig fills three static id lists, one per ad format.
 * The is...Enabled checks match the current setting from BaseAdManager against those lists, and
 * init registers only if at least one format matches. The lists are static, so every instance
 * shares them, and loadConfig must run before init for registration to happen.
 */
package ads.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;

import helpers.ConnectionFactory;
import util.ErrorLogger;

import adbase.BaseAdManager;

import settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class AmazonAds {
    private static boolean initialized;
    private static List<Integer> bannerIds = new ArrayList<>();
    private static List<Integer> interstitialIds = new ArrayList<>();
    private static List<Integer> rewardedIds = new ArrayList<>();

    /**
     * Turns a value like "2_5" into [2, 5]. A null, "", "null", "-1" or "_" value gives an empty
     * list; "_" yields zero parts because split drops trailing empty strings. A non-numeric part
     * throws, is logged, and leaves only the ids parsed before it.
     */
    private List<Integer> parseIds(String key) {
        List<Integer> list = new ArrayList<>();
        try {
            String value = ConnectionFactory.getValue(key);
            if (value != null) {
                if (value.equals("") || value.equals("null")) {
                    return list;
                }
                Log.d("puzzleapp", "max log: Checking runtime data aps " + value);
                if (value.equals("-1")) {
                    return list;
                }
                String[] split = value.split("_");
                if (split.length == 0) {
                    return list;
                }
                for (String str : split) {
                    list.add(Integer.parseInt(str));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return list;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Activity activity) {
        if (!shouldUseAmazon()) {
            return;
        }
        AdRegistration.getInstance("YOUR_AMAZON_APP_ID", activity);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        // Set before the test-mode switches, and only when registration ran; a skipped init leaves
        // the static flag as it was.
        initialized = true;
        if (AppSettings.isTestMode()) {
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }
        Log.d("puzzleapp", "amazon log: init done");
    }

    public boolean shouldUseAmazon() {
        return isBannerEnabled() || isInterstitialEnabled() || isRewardedEnabled();
    }

    public boolean isBannerEnabled() {
        // contains compares the boxed setting by equals, so a format is enabled only when the
        // setting's value appears in its list.
        return bannerIds.contains(BaseAdManager.getBannerSetting());
    }

    public boolean isRewardedEnabled() {
        return rewardedIds.contains(BaseAdManager.getRewardedSetting());
    }

    public boolean isInterstitialEnabled() {
        return interstitialIds.contains(BaseAdManager.getInterstitialSetting());
    }

    public void loadConfig() {
        bannerIds = parseIds("aapsev_bn");
        interstitialIds = parseIds("aapsev_it");
        rewardedIds = parseIds("aapsev_rv");
    }
}
