package app.ads.max;

import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * Shows an interstitial at its placement, on the UI thread.
 */
class ShowAdTask implements Runnable {
    private final MaxInterstitialAd ad;
    private final String placement;

    ShowAdTask(MaxInterstitialAd ad, String placement) {
        this.ad = ad;
        this.placement = placement;
    }

    public void run() {
        MaxInterstitialManager.showAdStatic(ad, placement);
    }
}
