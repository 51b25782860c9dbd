// Stand-in for the Meta Audience Network SDK (ad services are not rebuilt): test settings, kept in static fields.
package com.facebook.ads;

public final class AdSettings {
    public enum TestAdType {
        DEFAULT("DEFAULT"), IMAGE("IMAGE"), VIDEO("VIDEO");

        private final String adTypeString;

        TestAdType(String adTypeString) { this.adTypeString = adTypeString; }

        public String getAdTypeString() { return adTypeString; }
    }

    /** What the SDK was told; a test may read or reset them. */
    public static volatile boolean testMode;
    public static volatile boolean debugBuild;
    public static volatile TestAdType testAdType;

    private AdSettings() {}

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
        System.out.println("[meta sdk] test mode " + enabled);
    }

    public static void setDebugBuild(boolean enabled) {
        debugBuild = enabled;
        System.out.println("[meta sdk] debug build " + enabled);
    }

    public static void setTestAdType(TestAdType type) {
        testAdType = type;
        System.out.println("[meta sdk] test ad type " + type);
    }

    public static TestAdType getTestAdType() { return testAdType; }
}
