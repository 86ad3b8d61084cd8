package app.ads.max;

import adconfig.AdUnitConfig;

/**
 * Requests an ad unit's ad, on the UI thread.
 */
class LoadAdTask implements Runnable {
    private final MaxInterstitialManager manager;
    private final AdUnitConfig config;

    LoadAdTask(MaxInterstitialManager manager, AdUnitConfig config) {
        this.manager = manager;
        this.config = config;
    }

    public void run() {
        MaxInterstitialManager.loadAdStatic(manager, config);
    }
}
