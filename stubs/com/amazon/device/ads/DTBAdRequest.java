// Stand-in for Amazon APS's bid request: answers at once, with no network; it bids only once APS is registered.
package com.amazon.device.ads;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize[] sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        if (!AdRegistration.isRegistered()) {
            callback.onFailure(new AdError("APS is not registered"));
            return;
        }
        callback.onSuccess(new DTBAdResponse(sizes));
    }
}
