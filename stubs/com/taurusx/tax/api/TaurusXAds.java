// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

import android.content.Context;

/** What the SDK is told is kept in these fields for a test to read, and printed. */
public class TaurusXAds {
    public static volatile String appId;
    public static volatile boolean testMode;
    public static volatile String channel;
    public static volatile Integer gdprDataCollection;
    public static volatile Integer ccpaDoNotSell;

    /** Initialized once given a non-blank app id. */
    public static boolean isInitialized() {
        return appId != null;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
        System.out.println("[taurusx sdk] test mode " + enabled);
    }

    public static void setChannel(String name) {
        channel = name;
        System.out.println("[taurusx sdk] channel " + name);
    }

    public static void init(Context context, String id) {
        System.out.println("[taurusx sdk] init appId=" + id);
        appId = id == null || id.trim().isEmpty() ? null : id;
    }

    public static void setGDPRDataCollection(int value) {
        gdprDataCollection = value;
        System.out.println("[taurusx sdk] GDPR data collection " + value);
    }

    public static void setCCPADoNotSell(int value) {
        ccpaDoNotSell = value;
        System.out.println("[taurusx sdk] CCPA do not sell " + value);
    }
}
