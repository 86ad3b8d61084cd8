// Stand-in for AppLovin MAX's banner view: a plain View that keeps its extra parameters; loading needs no network.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends View {
    private final Map<String, Object> parameters = new HashMap<>();

    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void setLocalExtraParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void loadAd() {
    }
}
