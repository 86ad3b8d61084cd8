// Stand-in for AppLovin MAX's waterfall info: the name of the waterfall an ad came from.
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    String getName();
}
