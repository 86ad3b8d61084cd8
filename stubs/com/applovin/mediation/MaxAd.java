// Stand-in for AppLovin MAX's loaded ad: its unit, placement and revenue, from the stand-in network.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String placement;
    private final double revenue;

    public MaxAd(String adUnitId, String placement, double revenue) {
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Fixed here, whereas MAX gives the name of the network that served the ad.
     */
    public String getNetworkName() {
        return "stub";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }
}
