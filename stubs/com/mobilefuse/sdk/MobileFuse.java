// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk;

import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;

public final class MobileFuse {
    private static MobileFusePrivacyPreferences privacyPreferences = new MobileFusePrivacyPreferences.Builder().build();
    /** Whether init has succeeded; bid tokens are made only after it. */
    public static volatile boolean initialized;

    private MobileFuse() {}

    /** The SDK needs no app key: init succeeds once the adapter has named itself, and fails otherwise. */
    public static void init(SdkInitListener listener) {
        boolean ok = !Sdk.isBlank(MobileFuseSettings.sdkAdapterName);
        Sdk.log("init adapter=" + MobileFuseSettings.sdkAdapterName + " " + MobileFuseSettings.sdkAdapterVersion
                + " testMode=" + MobileFuseSettings.testMode + (ok ? "" : " failed: no adapter name"));
        Sdk.post(() -> {
            initialized = ok;
            if (ok) listener.onInitSuccess(); else listener.onInitError();
        });
    }

    public static void setPrivacyPreferences(MobileFusePrivacyPreferences preferences) {
        privacyPreferences = preferences;
        Sdk.log("privacy usPrivacy=" + preferences.getUsPrivacyConsentString());
    }

    public static MobileFusePrivacyPreferences getPrivacyPreferences() { return privacyPreferences; }

    public static String getSdkVersion() { return "1.11.0"; }
}
