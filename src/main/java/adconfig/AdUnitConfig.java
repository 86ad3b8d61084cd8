package adconfig;

import util.TimeUtils;

/**
 * One ad unit: its id, type, type index and tracking name, its last revenue, and the counts and
 * start times of its requests, loads and retries. A time of 0 means it was never recorded.
 */
public class AdUnitConfig {
    private final String adUnitId;
    private final String adType;
    private final int adTypeIndex;
    private final String trackingName;
    private double revenue;
    private int requestCount;
    private int loadCount;
    private int retryCount;
    private long requestTime;
    private long loadTime;

    public AdUnitConfig(String adUnitId, String adType, int adTypeIndex, String trackingName) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.adTypeIndex = adTypeIndex;
        this.trackingName = trackingName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public int getAdTypeIndex() {
        return adTypeIndex;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void onRequestStart() {
        requestTime = TimeUtils.currentTimeMillis();
    }

    public void incrementRequestCount() {
        requestCount++;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getRequestDelay() {
        return TimeUtils.currentTimeMillis() - requestTime;
    }

    public void onLoadStart() {
        loadTime = TimeUtils.currentTimeMillis();
    }

    public void onLoaded() {
        loadCount++;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public long getLoadDelay() {
        return TimeUtils.currentTimeMillis() - loadTime;
    }

    // The price floor check reports the delays of this load; the next load records its own.
    public void onPriceFloorChecked() {
        requestTime = 0;
        loadTime = 0;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }
}
