// Stand-in for Amazon APS's registration: keeps the app id and the settings the app gives, with no network.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private static DTBAdNetworkInfo networkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean testing;
    private static boolean logging;
    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static AdRegistration getInstance(String appId, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appId);
        }
        return instance;
    }

    static boolean isRegistered() {
        return instance != null;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        networkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    /**
     * Here both flags are only stored and change nothing; in Amazon APS they turn on test bids and
     * SDK logging.
     */
    public static void enableTesting(boolean value) {
        testing = value;
    }

    public static void enableLogging(boolean value) {
        logging = value;
    }
}
