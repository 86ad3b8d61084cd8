// Stand-in for AppLovin MAX's ad review listener: the stand-in network has no creative review, so it has no events.
package com.applovin.mediation;

public interface MaxAdReviewListener {
}
