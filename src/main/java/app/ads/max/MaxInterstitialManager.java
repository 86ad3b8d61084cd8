/*
 * Manages AppLovin MAX interstitial ads: it keeps one MaxInterstitialAd per ad unit, loads and
 * shows them, retries failed loads and reloads low-priced loads against a price floor. All state
 * is static, so every instance shares it. Configs go in through addConfig, and initAds must run
 * afterwards to create the ads, map unit ids back to config keys and start the first load. A load
 * raises the per-type counter in loadAd, posts LoadAdTask to the UI thread, and reaches requestAd
 * through loadAdStatic. The SDK callbacks onAdLoaded and onAdLoadFailed lower that counter again,
 * and onAdHidden starts the next load.
 */
package app.ads.max;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import game.GameController;

import adconfig.AdUnitConfig;

import util.ErrorLogger;
import util.TimeUtils;

import in.mellavo.common.Tracker;

import io.flutter.plugin.common.MethodCall;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adbase.BaseAdManager;
import adstate.AdState;

public class MaxInterstitialManager extends BaseAdManager {

    /**
     * Shared instance. The fields are static, so any other instance would see the same ads and
     * counters.
     */
    public static MaxInterstitialManager INSTANCE = new MaxInterstitialManager();

    private static boolean initialized = false;
    /**
     * Count of loads in flight, one slot for each ad type index from 0 to 3. loadAd raises a slot,
     * and onAdLoaded or onAdLoadFailed lowers it. A positive slot blocks new loads of that type.
     */
    private static final int[] loadsInProgress = new int[4];
    private static boolean adShowing = false;
    private static boolean interstitialEnabled = false;
    private static boolean rvBackfillEnabled = false;

    /**
     * Keyed by ad unit id. createAd overwrites the entry, so readers get the newest ad for a unit.
     */
    private static final HashMap<String, MaxInterstitialAd> adsByUnitId = new HashMap<>(); // for actual load and show
    /**
     * Keyed by ad type name. createAd resets the entry to false, and requestAd builds a fresh ad
     * only when the entry is true.
     */
    private static final HashMap<String, Boolean> loadRequested = new HashMap<>();
    /**
     * Reverse map from ad unit id to ad type key, used to find the config for SDK callbacks that
     * carry only a unit id.
     */
    private static final HashMap<String, String> unitIdToConfigKey = new HashMap<>();
    private static final HashMap<String, AdUnitConfig> configsByKey = new HashMap<>();
    /**
     * Last ceiling and floor actually applied, as CPM text. An empty floor turns off the reload
     * and price-floor tracking in onAdLoaded.
     */
    private static String priceCeilCpm = "";
    private static String priceFloorCpm = "";
    /**
     * Settings that could not be applied yet, because no ad existed or its unit differed.
     * requestAd retries them before each load.
     */
    private static String pendingAdUnit = "";
    private static String pendingPriceCeil = "";
    private static String pendingPriceFloor = "";
    /**
     * Kept as text and parsed with Integer.parseInt in onAdLoaded, so they must hold integer text
     * by the time a floor is set.
     */
    private static String timeLimitForAdReload = "";
    private static String reloadCapPerImpression = "";
    /**
     * Absolute time in milliseconds, compared with TimeUtils.currentTimeMillis to get the time
     * left before reloading.
     */
    private static long reloadTimeMillis = 0;
    /**
     * Price-floor reloads done for the current impression. It is reset by setReloadTime and on
     * every display, and capped by reloadCapPerImpression.
     */
    private static int reloadCount = 0;

    /**
     * -1 means no tracking period has started yet. Each counter restarts after it goes past the
     * tracking limit.
     */
    private static int loadedCountForLimit = -1;
    private static int displayedCountForLimit = -1;
    private static int hiddenCountForLimit = -1;

    /**
     * Reads the update from a Flutter method call. The updateAdUnit argument is only logged, and
     * the settings are always applied to the config keyed "INTERSTITIAL".
     */
    public void updatePriceCeiling(MethodCall call) {
        String updateAdUnit = call.argument("interstitialAdUnit");
        String priceCeil = call.argument("interstitialCPMCeil");
        String priceFloor = call.argument("interstitialCPMFloor");
        String adType = call.argument("updateAdUnit");
        // The reload limits are stored here as a side effect, even when applyPriceFloorSettings
        // later rejects the ceiling or floor.
        timeLimitForAdReload = call.argument("timeLimitForAdReload");
        reloadCapPerImpression = call.argument("reloadCapPerImpression");
        Log.d("wordsearchtrip", "mediation log: max: PCFIT: setInterstitialPriceCeilingCPM " + updateAdUnit + " | ceil: " + priceCeil + " | floor: " + priceFloor + " | updateAdUnit: " + adType + " | timeLimitForAdReload: " + timeLimitForAdReload);
        applyPriceFloorSettings("INTERSTITIAL", updateAdUnit, priceCeil, priceFloor);
    }

    /**
     * Long.parseLong throws NumberFormatException on non-numeric text. Setting a new reload time
     * also gives a fresh reload budget.
     */
    public void setReloadTime(String reloadTimeString) {
        reloadCount = 0;
        reloadTimeMillis = Long.parseLong(reloadTimeString);
    }

    /**
     * Index 0 stands for all types, so it is refused while any slot is busy, and any other index
     * is refused only while its own slot is busy. Example: with counters {0,1,0,0}, index 0
     * returns false, index 1 returns false and index 2 loads.
     */
    public boolean loadAdsOfType(int adTypeIdx) {
        int loadesInProgress = totalLoadsInProgress();
        if (adTypeIdx == 0 && loadesInProgress > 0) {
            Log.i("wordsearchtrip", "mediation log: max: interstitial: load already in progress:" + loadesInProgress);
            return false;
        }
        if (loadsInProgress[adTypeIdx] > 0) {
            Log.i("wordsearchtrip", "mediation log: max: interstitial: load already in progress - for psAdType:" + adTypeIdx + " - " + loadsInProgress[adTypeIdx]);
            return false;
        }
        loadAdsOfType2(adTypeIdx);
        return true;
    }

    public boolean isShowing() {
        return adShowing;
    }

    public boolean isRvBackfillEnabled() {
        return rvBackfillEnabled;
    }

    /**
     * Both the placement name and the matching enabled flag must hold. showInterstitial clears
     * both flags.
     */
    public boolean isRvBackfillPlacement(MaxAd maxAd) {
        return maxAd.getPlacement().equals("RV_BACKFILL") && isRvBackfillEnabled();
    }

    public boolean isInterstitialPlacementEnabled(MaxAd maxAd) {
        return maxAd.getPlacement().equals("INTERSTITIAL") && isInterstitialEnabled();
    }

    // whether the ad for the given ad type is ready to be shown
    public boolean isAdReady(String adType) {
        // Returns false when the type has no config or no ad, so callers need no null check.
        MaxInterstitialAd ad = getAdByKey(adType);
        if (ad != null) {
            return ad.isReady();
        }
        return false;
    }

    // private functions
    private MaxInterstitialAd getAdByKey(String adType) {
        try {
            AdUnitConfig config = configsByKey.get(adType);
            if (config != null) {
                return adsByUnitId.get(config.getAdUnitId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * loops over the configs and loads the ads of the given type
     *
     * @param filterAdType int adType, 0 for all
     */
    public void loadAdsOfType2(int filterAdType) {
        // For filter 0 this checks only slot 0, not the sum that loadAdsOfType checks.
        if (loadsInProgress[filterAdType] > 0) {
            Log.i("wordsearchtrip", "mediation log: max: interstitial: in load fn - load already in progress:" + loadsInProgress[filterAdType]);
            return;
        }
        for (Map.Entry<String, AdUnitConfig> ent : configsByKey.entrySet()) {
            AdUnitConfig config = ent.getValue();
            if (filterAdType == 0 || config.getAdTypeIndex() == filterAdType) {
                loadAd(config);
            }
        }
    }

    private int totalLoadsInProgress() {
        int loadsInProgressValue = 0;
        for (int i : loadsInProgress) {
            loadsInProgressValue += i;
        }
        return loadsInProgressValue;
    }

    /**
     * Binds the new ad to the current activity and replaces any earlier ad for the unit in the
     * map. Callers that replace a live ad destroy it first.
     */
    private void createAd(AdUnitConfig config) {
        MaxInterstitialAd ad = new MaxInterstitialAd(config.getAdUnitId(), GameController.instance.getActivity());
        // Listeners go to BaseAdManager.activeManager, so callbacks reach that manager rather than
        // necessarily this one.
        ad.setRevenueListener(BaseAdManager.activeManager);
        ad.setListener(BaseAdManager.activeManager);
        ad.setAdReviewListener(BaseAdManager.activeManager);
        adsByUnitId.put(config.getAdUnitId(), ad);
        loadRequested.put(config.getAdType(), false);
    }

    /**
     * Runs on the UI thread through loadAdStatic after loadAd has already counted the load as in
     * progress.
     */
    private void requestAd(AdUnitConfig config) {
        String adName = config.getAdType();
        boolean requested = loadRequested.containsKey(adName) && loadRequested.get(adName);
        // A missing key counts as not requested, which avoids unboxing a null Boolean.
        if (requested) {
            createAd(config);
        }
        // Pending settings are retried before the load so the ceiling goes onto the ad that is
        // about to load, if its unit now matches.
        if (!pendingPriceCeil.equals("") && !pendingPriceFloor.equals("")) {
            applyPriceFloorSettings("INTERSTITIAL", pendingAdUnit, pendingPriceCeil, pendingPriceFloor);
        }

        MaxInterstitialAd ad = adsByUnitId.get(config.getAdUnitId());
        if (ad == null)
            return;
        config.onRequestStart();
        // Only ad type index 1 goes through the shared queue, and only when the queue is both
        // enabled and ready. Everything else loads directly.
        if (adLoadSettings.isQueueEnabled() && config.getAdTypeIndex() == 1 && adLoadSettings.isQueueReady()) {
            adLoadQueue.enqueue(ad);
        } else {
            ad.loadAd();
        }
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adName + ": request interstitial");
        config.incrementRequestCount();
        trackRequest(config, "request", "" + config.getRequestCount(), "");
    }

    /**
     * Public static entry point for showing an ad. It only forwards to the private showAd.
     */
    public static void showAdStatic(final MaxInterstitialAd ad, final String placement) {
        showAd(ad, placement);
    }

    private static void showAd(final MaxInterstitialAd ad, final String placement) {
        ad.showAd(placement);
    }

    /**
     * Static bridge that lets code outside this class reach the private requestAd.
     */
    public static void loadAdStatic(MaxInterstitialManager manager, final AdUnitConfig config) {
        manager.requestAd(config);
    }

    /**
     * Does nothing unless the unit, ceiling and floor are all non-empty. Values that cannot be
     * applied now are kept as pending, replacing any earlier pending set.
     */
    private void applyPriceFloorSettings(String adType, String updateAdUnit, String priceCeil, String priceFloor) {
        if (updateAdUnit == null || updateAdUnit.equals("") || priceCeil == null || priceCeil.equals("") || priceFloor == null || priceFloor.equals("")) {
            return;
        }
        // adType is used as a config key here. Callers pass "INTERSTITIAL".
        MaxInterstitialAd iAd = getAdByKey(adType);

        if (iAd != null) {
            // Example: settings for unit "B" while the current ad uses unit "A" are kept as
            // pending until a later requestAd finds unit "B".
            if (!iAd.getAdUnitId().equals(updateAdUnit)) {
                // keep the values until the ad with the updated ad unit is requested
                pendingPriceCeil = priceCeil;
                pendingPriceFloor = priceFloor;
                pendingAdUnit = updateAdUnit;
            } else {
                Log.d("wordsearchtrip", "mediation log: max: PCFIT: actual setInterstitialPriceCeilingCPM " + updateAdUnit + " " + priceCeil);
                // Only the ceiling is passed to the SDK. The floor is kept just for the reload
                // check and tracking.
                iAd.setExtraParameter("mCv4b", priceCeil);

                priceCeilCpm = priceCeil;
                priceFloorCpm = priceFloor;

                pendingPriceCeil = "";
                pendingPriceFloor = "";
                pendingAdUnit = "";
            }
        } else {
            // Before the ad exists, the values wait for requestAd.
            pendingPriceCeil = priceCeil;
            pendingPriceFloor = priceFloor;
            pendingAdUnit = updateAdUnit;
        }
    }

    // Public functions

    public HashMap<String, AdUnitConfig> getConfigs() {
        return configsByKey;
    }

    /**
     * Must follow every addConfig call. Configs added afterwards need registerAd instead.
     */
    public void initAds() {
        for (HashMap.Entry<String, AdUnitConfig> ent : configsByKey.entrySet()) {
            AdUnitConfig config = ent.getValue();
            createAd(config);
            unitIdToConfigKey.put(config.getAdUnitId(), config.getAdType());
        }
        initialized = true;
        Tracker.sendPsUtilEvent("ad_tracking_max", "interstitial_init", trackingLabel, "", "", "", "", "", "");
        loadAdsOfType(0);
    }

    /**
     * A config with the same ad type replaces the earlier one.
     */
    public void addConfig(AdUnitConfig config) {
        configsByKey.put(config.getAdType(), config);
    }

    public boolean hasUnitId(String adUnitId) {
        return unitIdToConfigKey.containsKey(adUnitId);
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public void setInterstitialEnabled(boolean value) {
        interstitialEnabled = value;
    }

    public void setRvBackfillEnabled(boolean value) {
        rvBackfillEnabled = value;
    }

    /**
     * Returns true once the show is posted to the UI thread, not once the ad is displayed. The
     * outcome arrives later through onAdDisplayed or onAdDisplayFailed.
     */
    public boolean showInterstitial(String adType, String placement, String requestId) {
        GameController.instance.setPlacement(placement);
        GameController.instance.setRequestId(requestId);
        // Both flags are cleared before every show attempt, so the placement checks fail until a
        // setter turns them on again.
        interstitialEnabled = false;
        rvBackfillEnabled = false;
        AdUnitConfig config = configsByKey.get(adType);
        if (isAdReady(adType)) {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adType + ": is ready and is shown");
            MaxInterstitialAd ad = getAdByKey(adType);
            if (ad == null)
                return false;
            GameController.instance.getActivity().runOnUiThread(new ShowAdTask(ad, adType));
            // A ready ad implies a config, because getAdByKey needs one to find the ad.
            if (config != null) {
                config.setRevenue(0);
            }
            trackAdEvent(config, "view_request", "", "" + TimeUtils.currentTimestamp(), config.getAdUnitId());
            return true;
        } else {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adType + ": is not ready and not shown");
            if (config != null)
                trackAdEvent(config, "view_error", "", "" + TimeUtils.currentTimestamp(), config.getAdUnitId());
            return false;
        }
    }

    /**
     * Ignored before initAds. Afterwards it creates and maps the ad but does not start a load.
     */
    public void registerAd(AdUnitConfig config) {
        if (!initialized)
            return;
        createAd(config);
        unitIdToConfigKey.put(config.getAdUnitId(), config.getAdType());
        configsByKey.put(config.getAdType(), config);
    }

    //Callback functions
    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdClicked");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // adShowing and the load counters are left unchanged here, and recovery is handed to
        // GameController.
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdDisplayFailed");
        GameController.handleDisplayFailure();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        AdUnitConfig config = getConfigForUnitId(ad.getAdUnitId());
        if (config == null) {
            Tracker.sendPsUtilEvent("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        // The check runs before the increment. With a limit of 10, events one to eleven are
        // counted and the twelfth starts a new period at 1.
        if (loadedCountForLimit == -1 || loadedCountForLimit > GameController.instance.getTrackingLimit()) {
            resetTrackingPeriod();
            loadedCountForLimit = 0;
        }
        loadedCountForLimit++;

        config.setRevenue(ad.getRevenue());
        // Lowered before any early return, so the slot is released even when the ad is missing
        // from the map.
        loadsInProgress[config.getAdTypeIndex()]--;
        Log.i("wordsearchtrip", "mediation log: max: interstitial: " + config.getAdType() + ": is loaded:" + loadsInProgress[config.getAdTypeIndex()] + " - " + config.getAdUnitId() + ": revenue:" + ad.getRevenue());

        // The ad in the map can differ from the one that loaded if it was replaced, so readiness
        // is checked on the map's ad.
        final MaxInterstitialAd actualAd = adsByUnitId.get(config.getAdUnitId());
        if (actualAd == null)
            return;
        Boolean isReady = actualAd.isReady();
        String eventName = "load";
        if (!isReady) {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: " + config.getAdType() + ": is loaded: fail" + ad.getNetworkName() + " - " + config.getAdUnitId());
            eventName = "load_s_fail";
        }

        onLoadResult(isReady, config);

        // Key format is unitId@networkPlacement@waterfallName. The waterfall part is left off when
        // the SDK gives none.
        String key = config.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            key = key + ad.getWaterfall().getName();
        }

        // Source format is loadDelay@loadCount@requestCount. Params hold the network and the
        // revenue to six decimals.
        String source = config.getLoadDelay() + "@" + config.getLoadCount() + "@" + config.getRequestCount();
        String params = ad.getNetworkName() + "@";
        try {
            Formatter f = new Formatter();
            f.format("%.6f", ad.getRevenue());
            params = params + f.toString();
            f.close();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        trackAdEvent(config, eventName, source, params, key);
        trackAdEvent(config, "load_status", "", config.getAdType(), key);
        config.onLoaded();
        config.resetRetryCount();

        // Retry counters are already reset above, so the reload logic below never changes them.
        if (!config.getAdType().equals("INTERSTITIAL")) { //reload logic is applicable only for ad type interstitial
            return;
        }
        if (priceFloorCpm.equals("")) {
            return;
        }
        sendPriceFloorTracking(ad);
        config.onPriceFloorChecked();

        // diff is the time left in milliseconds before reloadTimeMillis, or -1 once it has passed.
        boolean isAdReloadedOnTimeLimit = true;
        long diff = -1;
        long currentTimeMillis = TimeUtils.currentTimeMillis();
        if (reloadTimeMillis > currentTimeMillis) {
            diff = (reloadTimeMillis - TimeUtils.currentTimeMillis());
        }
        // The flag is true only while more time than the limit remains. Example: reloadTimeMillis
        // 30000 ms ahead with a limit of "20000" gives true, and a passed reload time gives diff
        // -1, which is false for any limit of zero or more.
        if (diff > Integer.parseInt(timeLimitForAdReload)) {
            isAdReloadedOnTimeLimit = true;
        } else {
            isAdReloadedOnTimeLimit = false;
        }

        // Per-impression revenue times 1000 gives CPM. Example: 0.0015 becomes 1.5, which is below
        // a floor of "2.0" and so reloads if the cap and time allow. Zero revenue is excluded.
        final double revenueInCpm = ad.getRevenue() * 1000.0;
        Log.d("wordsearchtrip", "max pcfit: checking on load " + Double.parseDouble(priceFloorCpm) + " " + reloadTimeMillis + " " + revenueInCpm + " " + isAdReloadedOnTimeLimit + " " + diff);
        // reload when the revenue is below the price floor, the reload cap is not reached and the time limit has passed
        if (revenueInCpm != 0 && reloadCount < Integer.parseInt(reloadCapPerImpression) && revenueInCpm < Double.parseDouble(priceFloorCpm) && isAdReloadedOnTimeLimit) {
            // The old ad is destroyed before createAd replaces it in the map. The slot was already
            // lowered above, so loadAdsOfType can start again.
            MaxInterstitialAd currentAd = adsByUnitId.get(config.getAdUnitId());
            if (currentAd != null) {
                currentAd.destroy();
            }
            reloadCount++;

            //Reload the same ad
            createAd(config);
            loadAdsOfType(config.getAdTypeIndex());
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, final MaxError error) {
        final AdUnitConfig config = getConfigForUnitId(adUnitId);
        if (config == null) {
            Tracker.sendPsUtilEvent("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }
        // The slot is freed before the retry is scheduled, so other loads of this type are not
        // blocked while waiting.
        loadsInProgress[config.getAdTypeIndex()]--;
        Log.i("wordsearchtrip", "mediation log: max: interstitial: " + config.getAdType() + ": interstitial failed to load:" + loadsInProgress[config.getAdTypeIndex()] + " - " + error);
        onLoadResult(false, config);

        String key = config.getAdUnitId() + "@";
        if (error.getWaterfall() != null) {
            key = key + error.getWaterfall().getName();
        }
        trackAdEvent(config, "load_fail", "" + config.getLoadDelay(), error.toString().substring(0, 50), key);
        String eventAction = "ad_tracking_max-" + config.getTrackingName() + "-load_fail";
        Tracker.sendPsUtilEvent("exception", "", error.toString(), eventAction, "", "", "", "", "");

        config.incrementRetryCount();
        // Exponential backoff capped at 2^6: the first failure waits 2 s, the second 4 s, and the
        // sixth and later 64 s. A successful load resets the retry count.
        long delaySeconds = (long) Math.pow(2, Math.min(6, config.getRetryCount()));
        long delay = TimeUnit.SECONDS.toMillis(delaySeconds);
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + config.getAdType() + ": load failure, retry after: " + delay + " " + config.getRetryCount());
        // A no-argument Handler posts to the calling thread's Looper. The retry goes back through
        // loadAd, which checks readiness again and raises the slot.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        String key = config.getAdUnitId() + "@";
                        if (error.getWaterfall() != null) {
                            key = key + error.getWaterfall().getName();
                        }
                        trackAdEvent(config, "retry", "" + config.getRetryCount(), "", key);
                        loadAd(config);
                    }
                },
                delay);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        // Set before the config lookup, so it becomes true even for an unknown unit.
        adShowing = true;
        AdUnitConfig config = BaseAdManager.activeManager.getConfigForUnitId(ad.getAdUnitId());
        if (config == null)
            return;
        onAdShown(config);

        // The period resets only when display tracking is enabled, but the count still rises
        // either way.
        if (GameController.instance.isDisplayTrackingEnabled()) {
            if (displayedCountForLimit == -1 || displayedCountForLimit > GameController.instance.getTrackingLimit()) {
                resetTrackingPeriod();
                displayedCountForLimit = 0;
            }
        }
        displayedCountForLimit++;
        trackShowState(config.getAdType(), "start");
        // Each new impression gets a fresh price-floor reload budget.
        reloadCount = 0;
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + ad.getPlacement() + ": onAdHidden");
        AdUnitConfig config = BaseAdManager.activeManager.getConfigForUnitId(ad.getAdUnitId());
        // An unknown unit returns before adShowing is cleared.
        if (config == null)
            return;

        adShowing = false;
        AdState.onInterstitialHidden();
        if (hiddenCountForLimit == -1 || hiddenCountForLimit > GameController.instance.getTrackingLimit()) {
            resetTrackingPeriod();
            hiddenCountForLimit = 0;
        }
        hiddenCountForLimit++;

        trackShowState(config.getAdType(), "end");

        // Triggered by ad type index 3 closing, but reloadOnTimeLimit always acts on the
        // "INTERSTITIAL" config.
        if (GameController.instance.isPriceFloorReloadEnabled() && config.getAdTypeIndex() == 3) {
            reloadOnTimeLimit();
        }
        handleAdClosed();

        BaseAdManager.activeManager.removeShownAd(config.getAdType());
        // The shown ad is used up, so the next one of its type loads now.
        loadIfIdle(config);
    }

    /**
     * Loads the config's type only when nothing of that type is in flight.
     */
    public void loadIfIdle(AdUnitConfig config) {
        int adTypeIdx = config.getAdTypeIndex();
        // Index 0, which means all types, and indexes outside the counter array are rejected, so
        // the slot access below stays in range.
        if (adTypeIdx <= 0 || adTypeIdx >= loadsInProgress.length) {
            return;
        }
        if (!initialized) {
            return;
        }
        if (loadsInProgress[adTypeIdx] > 0) {
            return;
        }
        loadAd(config);
    }

    /**
     * Exceptions are logged, not thrown, so callers in callbacks and retries keep running.
     */
    public void loadAd(final AdUnitConfig config) {
        try {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: " + config.getAdType() + ": is loading " + config.getAdUnitId());
            MaxInterstitialAd ad = adsByUnitId.get(config.getAdUnitId());
            // A ready ad that has not been consumed still counts as present, so no new load
            // starts.
            if (ad != null && ad.isReady() && !AdState.adConsumed.get(config.getAdType())) {
                Log.d("wordsearchtrip", "mediation log: max: interstitial: " + config.getAdType() + ": not loading - playing or present: - " + isShowing());
                return;
            }
            // Raised before the task is posted, so calls made before the UI thread runs already
            // see the load as in flight.
            loadsInProgress[config.getAdTypeIndex()]++;
            trackLoadStart(config, "" + loadsInProgress[config.getAdTypeIndex()]);
            GameController.instance.getActivity().runOnUiThread(new LoadAdTask(this, config));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Both GameController flags must hold. It calls loadAd directly, so no in-progress check is
     * applied.
     */
    public void reloadOnTimeLimit() {
        if ((GameController.instance.isPriceFloorReloadEnabled() && GameController.instance.isReloadAllowed())) {
            // Always the "INTERSTITIAL" config, whatever ad triggered the call.
            AdUnitConfig config = configsByKey.get("INTERSTITIAL");
            if (config != null) {
                MaxInterstitialAd ad = adsByUnitId.get(config.getAdUnitId());
                if (ad != null) {
                    //destroy the current ad and load a new one
                    config.setRevenue(0);
                    ad.destroy();
                    createAd(config);
                    loadAd(config);
                }
            }
        }
    }

    // use cases: load and show
    @Override
    public AdUnitConfig getConfigForUnitId(String adUnitId) {
        try {
            String adType = unitIdToConfigKey.get(adUnitId);
            return configsByKey.get(adType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from onAdLoaded only after the floor has been set, since parseDouble needs a numeric
     * floor.
     */
    public void sendPriceFloorTracking(MaxAd ad) {
        AdUnitConfig config = INSTANCE.getConfigForUnitId(ad.getAdUnitId());
        if (config == null) {
            return;
        }

        // Compares CPM with the floor, so revenue 0.002 at a floor of "2" counts as reaching it.
        boolean isPriceGreaterThanFloor = (ad.getRevenue() * 1000) >= (Double.parseDouble(priceFloorCpm));
        long currentTimeMillis = TimeUtils.currentTimeMillis();
        long diff = -1;
        if (reloadTimeMillis > currentTimeMillis) {
            diff = (reloadTimeMillis - currentTimeMillis);
        }

        String params = ad.getNetworkName() + "@";
        try {
            Formatter f = new Formatter();
            if (!priceCeilCpm.equals("")) {
                f.format("%.2f", Double.parseDouble(priceCeilCpm));
                params = params + f.toString() + "_";
                f.close();
            }
            if (!priceFloorCpm.equals("")) {
                f = new Formatter();
                f.format("%.2f", Double.parseDouble(priceFloorCpm));
                params = params + f.toString() + "@";
                f.close();
            }
            f = new Formatter();
            f.format("%.2f", ad.getRevenue() * 1000);
            params = params + f.toString() + "@" + (isPriceGreaterThanFloor ? 1 : 0) + "@" + diff;
            f.close();

        } catch (Exception e) {
            ErrorLogger.logException(e);

        }
        // The action carries how many reloads this impression has had so far.
        String eventAction = "load@" + reloadCount;
        String source = "";
        // Source is requestDelay@loadDelay, with 0 used when the matching time was never recorded.
        if (config.getRequestTime() != 0) {
            source += config.getRequestDelay() + "@";
        } else {
            source += "0@";
        }
        if (config.getLoadTime() != 0) {
            source += config.getLoadDelay();
        } else {
            source += "0";
        }
        String key = config.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            key = key + ad.getWaterfall().getName();
        }
        Tracker.sendPsUtilEvent("ad_tracking_max", "price_floor_interstitial", eventAction, GameController.instance.getPlacement(), source, params, key, "", "");
    }
}
