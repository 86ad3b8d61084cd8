// Stand-in for AppLovin MAX's revenue listener: the stand-in network pays nothing, so it has no events.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
}
