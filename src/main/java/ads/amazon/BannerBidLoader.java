/*
 * Requests an Amazon banner bid sized for the screen, stores the outcome on a MAX banner view and
 * starts the view's load. The view loads on both success and failure, so a failed bid never stops
 * the banner from loading.
 */
package ads.amazon;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;

import util.TimeUtils;

public class BannerBidLoader {
    private String slotId = "YOUR_BANNER_SLOT_ID";

    public void loadBid(MaxAdView adView) {
        // Once switched to the large slot, the field keeps that slot for later calls on this
        // instance.
        if (TimeUtils.isLargeScreen()) {
            slotId = "YOUR_LARGE_BANNER_SLOT_ID";
        }
        int width = 320;
        int height = 50;
        // Example: a large screen asks for 728x90 on the large slot; otherwise the request is
        // 320x50 on the default slot.
        if (TimeUtils.isLargeScreen()) {
            width = 728;
            height = 90;
        }
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(new DTBAdSize[]{new DTBAdSize(width, height, slotId)});
        Log.d("puzzleapp", "max log: amazon log: getting new bids for amazon banner and cleared previous keywords");
        request.loadAd(new DTBAdCallback() {
            public void onFailure(@NonNull AdError error) {
                Log.d("puzzleapp", "max log: amazon log: banner on fail " + error);
                adView.setLocalExtraParameter("amazon_ad_error", error);
                adView.loadAd();
            }

            public void onSuccess(@NonNull DTBAdResponse response) {
                Log.d("puzzleapp", "max log: amazon log: banner on success " + response);
                adView.setLocalExtraParameter("amazon_ad_response", response);
                adView.loadAd();
            }
        });
    }
}
