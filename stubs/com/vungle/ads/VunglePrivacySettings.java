// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

public final class VunglePrivacySettings {
    /** Null until the host tells the SDK. */
    public static Boolean gdprStatus;
    public static String gdprMessageVersion;
    public static Boolean ccpaStatus;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprStatus = optIn;
        gdprMessageVersion = consentMessageVersion;
        BaseAd.log("GDPR consent=" + optIn + " messageVersion='" + consentMessageVersion + "'");
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
        BaseAd.log("CCPA optIn=" + optIn);
    }
}
