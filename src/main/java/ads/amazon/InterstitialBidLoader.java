/*
 * Attaches an Amazon video bid to a MAX interstitial, but only for the first load on each loader
 * instance. The ad's load starts from the bid callback, after the result is stored as a local
 * extra parameter.
 */
package ads.amazon;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class InterstitialBidLoader {
    private boolean requested = false;

    public void loadBid(MaxInterstitialAd interstitialAd) {
        // The flag is set before the request goes out. A second call made while the bid is still
        // pending therefore goes straight to loadAd and sends no new request.
        if (!requested) {
            requested = true;
            DTBAdRequest request = new DTBAdRequest();
            request.setSizes(new DTBAdSize[]{new DTBAdSize.DTBVideo(320, 480, "YOUR_INTERSTITIAL_SLOT_ID")});
            Log.d("puzzleapp", "max log: amazon log: getting new bids for amazon interstitial");
            request.loadAd(new DTBAdCallback() {
                public void onFailure(@NonNull AdError error) {
                    Log.d("puzzleapp", "max log: amazon log: vi on fail " + error);
                    interstitialAd.setLocalExtraParameter("amazon_ad_error", error);
                    interstitialAd.loadAd();
                }

                public void onSuccess(@NonNull DTBAdResponse response) {
                    Log.d("puzzleapp", "max log: amazon log: vi on success " + response);
                    interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                    interstitialAd.loadAd();
                }
            });
        } else {
            interstitialAd.loadAd();
        }
    }
}
