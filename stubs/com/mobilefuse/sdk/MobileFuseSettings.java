// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk;

public final class MobileFuseSettings {
    public static volatile boolean testMode;
    public static volatile String sdkAdapterName;
    public static volatile String sdkAdapterVersion;

    private MobileFuseSettings() {}

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
        Sdk.log("testMode=" + enabled);
    }

    public static void setSdkAdapter(String name, String version) {
        sdkAdapterName = name;
        sdkAdapterVersion = version;
    }
}
