// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api): only what the adapter calls; no ad service is rebuilt.
package com.bytedance.sdk.openadsdk.api.init;

/** The SDK's configuration; what the static setters are told is kept here for a test to read. */
public class PAGConfig {
    /**
     * The static setters below only store their argument in these fields and print it, so a test
     * can read it back. Pangle's SDK exposes no such public fields and applies the values to its
     * own ad handling.
     */
    public static volatile String mediationUserData;
    public static volatile int appIconId;
    public static volatile Integer gdprConsent;
    public static volatile Integer paConsent;

    final String userData;
    final String appId;
    final boolean debugLog;
    final String adxId;
    final boolean supportMultiProcess;

    private PAGConfig(Builder b) {
        userData = b.userData;
        appId = b.appId;
        debugLog = b.debugLog;
        adxId = b.adxId;
        supportMultiProcess = b.supportMultiProcess;
    }

    public static void setUserData(String data) {
        mediationUserData = data;
        System.out.println("[pangle sdk] user data " + data);
    }

    public static void setAppIconId(int id) {
        appIconId = id;
        System.out.println("[pangle sdk] app icon id " + id);
    }

    public static void setGDPRConsent(int consent) {
        gdprConsent = consent;
        System.out.println("[pangle sdk] GDPR consent " + consent);
    }

    public static void setPAConsent(int consent) {
        paConsent = consent;
        System.out.println("[pangle sdk] PA consent " + consent);
    }

    public static class Builder {
        private String userData;
        private String appId;
        private boolean debugLog;
        private String adxId;
        private boolean supportMultiProcess;

        public Builder setUserData(String data) { userData = data; return this; }

        public Builder appId(String id) { appId = id; return this; }

        public Builder debugLog(boolean debug) { debugLog = debug; return this; }

        public Builder setAdxId(String id) { adxId = id; return this; }

        public Builder supportMultiProcess(boolean support) { supportMultiProcess = support; return this; }

        public PAGConfig build() { return new PAGConfig(this); }
    }
}
