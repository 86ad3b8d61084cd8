package adbase;

import adconfig.AdUnitConfig;
import adstate.AdState;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import game.GameController;

import helpers.ConnectionFactory;

import in.mellavo.common.Tracker;

import java.util.ArrayDeque;

import util.TimeUtils;

/**
 * The base of the ad managers. The newest manager is the active one, the MAX listener that new
 * ads report to. It keeps the load queue, the tracking period and the ads' tracking events.
 */
public abstract class BaseAdManager implements MaxAdListener, MaxAdRevenueListener, MaxAdReviewListener {
    public static BaseAdManager activeManager;

    protected static final AdLoadSettings adLoadSettings = new AdLoadSettings();
    protected static final AdLoadQueue adLoadQueue = new AdLoadQueue();
    // The start of the current tracking period, in seconds; empty before the first period.
    protected static String trackingLabel = "";

    protected BaseAdManager() {
        activeManager = this;
    }

    public abstract AdUnitConfig getConfigForUnitId(String adUnitId);

    // The current ad settings, from the runtime values; -1 when unset.
    public static int getBannerSetting() {
        return getSetting("adsetting_bn");
    }

    public static int getInterstitialSetting() {
        return getSetting("adsetting_it");
    }

    public static int getRewardedSetting() {
        return getSetting("adsetting_rv");
    }

    private static int getSetting(String key) {
        try {
            return Integer.parseInt(ConnectionFactory.getValue(key));
        } catch (Exception e) {
            return -1;
        }
    }

    protected void trackAdEvent(AdUnitConfig config, String action, String source, String params, String key) {
        Tracker.sendPsUtilEvent("ad_tracking_max", config.getTrackingName() + "-" + action, trackingLabel, GameController.instance.getPlacement(), source, params, key, "", "");
    }

    protected void trackRequest(AdUnitConfig config, String action, String source, String params) {
        trackAdEvent(config, action, source, params, config.getAdUnitId());
    }

    protected void trackLoadStart(AdUnitConfig config, String loadsInProgress) {
        config.onLoadStart();
        trackRequest(config, "load_start", loadsInProgress, "");
    }

    protected void trackShowState(String adType, String state) {
        Tracker.sendPsUtilEvent("ad_tracking_max", "show_" + state, trackingLabel, GameController.instance.getPlacement(), adType, "", "", "", "");
    }

    protected void resetTrackingPeriod() {
        trackingLabel = "" + TimeUtils.currentTimestamp();
    }

    // A ready ad is fresh until shown; the queue goes on with its next ad.
    protected void onLoadResult(boolean isReady, AdUnitConfig config) {
        AdState.adConsumed.put(config.getAdType(), !isReady);
        adLoadQueue.onLoadResult(config.getAdUnitId());
    }

    protected void onAdShown(AdUnitConfig config) {
        AdState.adConsumed.put(config.getAdType(), true);
    }

    // The show request has ended.
    protected void handleAdClosed() {
        GameController.instance.setPlacement("");
        GameController.instance.setRequestId("");
    }

    public void removeShownAd(String adType) {
        AdState.adConsumed.remove(adType);
    }

    /** Whether queued loading is switched on, and whether the queue may take ads now. */
    public static class AdLoadSettings {
        private boolean queueEnabled;
        private boolean queueReady;

        public boolean isQueueEnabled() {
            return queueEnabled;
        }

        public boolean isQueueReady() {
            return queueReady;
        }
    }

    /** Loads its ads one at a time, each after the result of the one before. */
    public static class AdLoadQueue {
        private final ArrayDeque<MaxInterstitialAd> waiting = new ArrayDeque<>();
        private MaxInterstitialAd loading;

        public void enqueue(MaxInterstitialAd ad) {
            waiting.add(ad);
            if (loading == null) {
                loadNext();
            }
        }

        void onLoadResult(String adUnitId) {
            if (loading != null && loading.getAdUnitId().equals(adUnitId)) {
                loadNext();
            }
        }

        private void loadNext() {
            loading = waiting.poll();
            if (loading != null) {
                loading.loadAd();
            }
        }
    }
}
