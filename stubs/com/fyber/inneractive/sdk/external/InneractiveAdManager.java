// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The SDK's process-wide settings. What it is told is kept here for tests and printed. */
public final class InneractiveAdManager {
    public static String appId;
    public static String mediationName;
    public static String mediationVersion;
    public static Boolean muteVideo;
    public static Boolean gdprConsent;
    public static String gdprConsentString;
    public static String usPrivacyString;

    private InneractiveAdManager() {}

    static void log(String message) {
        System.out.println("[digitalturbine sdk] " + message);
    }

    /** Succeeds for a non-blank app id, else reports FAILED; the status is posted to the main looper. */
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        boolean ok = appId != null && !appId.trim().isEmpty();
        if (ok) InneractiveAdManager.appId = appId;
        log("initialize appId=" + appId + (ok ? "" : " (blank: failed)"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onFyberMarketplaceInitialized(ok
            ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
            : OnFyberMarketplaceInitializedListener.FyberInitStatus.FAILED));
    }

    public static void setMediationName(String name) {
        mediationName = name;
        log("mediation name " + name);
    }

    public static void setMediationVersion(String version) {
        mediationVersion = version;
        log("mediation version " + version);
    }

    public static void setMuteVideo(boolean mute) {
        muteVideo = mute;
        log("mute video " + mute);
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
        log("GDPR consent " + consent);
    }

    public static void clearGdprConsentData() {
        gdprConsent = null;
        gdprConsentString = null;
        log("GDPR consent data cleared");
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
        log("GDPR consent string " + consentString);
    }

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
        log("US privacy string " + privacyString);
    }
}
