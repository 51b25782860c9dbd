// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.adsbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The SDK's process-wide settings. What it is told is kept here for tests and printed. */
public final class MagniteSDK {
    /** Called once init ends: error is null on success. */
    public interface InitCallback {
        void onInitFinished(String error);
    }

    /** Builds one init call. */
    public static final class InitParams {
        private final String siteId;
        private String accountId;
        private InitCallback callback;

        InitParams(String siteId) {
            this.siteId = siteId;
        }

        public InitParams setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public InitParams setCallback(InitCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Succeeds for a non-blank site id, else fails; the result is posted to the main looper. */
        public void init() {
            boolean ok = siteId != null && !siteId.trim().isEmpty();
            log("init siteId=" + siteId + " accountId=" + accountId + (ok ? "" : " (blank: failed)"));
            new Handler(Looper.getMainLooper()).post(() -> {
                if (ok) {
                    MagniteSDK.siteId = siteId;
                    MagniteSDK.accountId = accountId;
                }
                if (callback != null) callback.onInitFinished(ok ? null : "Invalid site id");
            });
        }
    }

    public static String siteId;
    public static String accountId;
    public static boolean testAdsEnabled;
    public static String mediationName;
    public static String mediationVersion;
    public static String consentType;
    public static Long consentTimestamp;
    public static Boolean userConsent;
    private static SharedPreferences.OnSharedPreferenceChangeListener extrasPrinter;

    private MagniteSDK() {}

    static void log(String message) {
        System.out.println("[magnite sdk] " + message);
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public static void setTestAdsEnabled(boolean enabled) {
        testAdsEnabled = enabled;
        log("test ads " + enabled);
    }

    public static void enableMediationMode(Context context, String name, String version) {
        mediationName = name;
        mediationVersion = version;
        log("mediation " + name + " " + version);
    }

    public static InitParams initParams(Context context, String siteId) {
        return new InitParams(siteId);
    }

    /** Made from what init was given; empty before init. */
    public static String getBidToken() {
        if (siteId == null) return "";
        String raw = "site=" + siteId + ";account=" + accountId + ";consent=" + userConsent + ";v=" + getVersion();
        return Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean consent) {
        consentType = type;
        consentTimestamp = timestamp;
        userConsent = consent;
        log("user consent " + type + "=" + consent);
    }

    /** The SDK's own preferences, where a mediator writes settings such as its CCPA flag. */
    @Deprecated
    public static SharedPreferences getExtras(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("magnite_sdk_extras", Context.MODE_PRIVATE);
        if (extrasPrinter == null) extrasPrinter = (p, key) -> log("extras " + key + "=" + p.getAll().get(key));
        prefs.registerOnSharedPreferenceChangeListener(extrasPrinter);
        return prefs;
    }
}
