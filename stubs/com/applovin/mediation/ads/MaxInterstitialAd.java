// Stand-in for AppLovin MAX's interstitial ad: loads on the main looper and shows when ready, with no network.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> parameters = new HashMap<>();
    private MaxAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
    }

    public void setExtraParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    /** An empty unit id fails to load; any other loads, with no revenue as no network pays. */
    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5603, "the ad unit id is empty, so no ad can be loaded"));
                return;
            }
            ready = true;
            listener.onAdLoaded(new MaxAd(adUnitId, null, 0));
        });
    }

    /** A ready ad is displayed at once and hidden on the main looper. */
    public void showAd(String placement) {
        final MaxAd ad = new MaxAd(adUnitId, placement, 0);
        if (!ready) {
            listener.onAdDisplayFailed(ad, new MaxError(-23, "the ad is not ready to be shown"));
            return;
        }
        ready = false;
        listener.onAdDisplayed(ad);
        handler.post(() -> listener.onAdHidden(ad));
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
