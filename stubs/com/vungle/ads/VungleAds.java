// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

import android.content.Context;
import android.util.Base64;

public final class VungleAds {
    /** The app id of the last successful init; null before it. */
    public static String appId;
    /** What the host said it is, by setIntegrationName. */
    public static String integrationName;
    public static String integrationVersion;

    private VungleAds() {
    }

    public static String getSdkVersion() {
        return "7.7.7";
    }

    public static void setIntegrationName(String name, String version) {
        integrationName = name;
        integrationVersion = version;
        BaseAd.log("integration " + name + " " + version);
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        BaseAd.log("init appId=" + appId);
        BaseAd.post(() -> {
            if (appId == null || appId.trim().isEmpty()) {
                listener.onError(new VungleError(VungleError.INVALID_APP_ID, "App id is blank"));
            } else {
                VungleAds.appId = appId;
                listener.onSuccess();
            }
        });
    }

    /** The token carries the app id and the app's package, so it exists only after init. */
    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        BaseAd.post(() -> {
            if (appId == null) {
                callback.onBidTokenError("Vungle SDK is not initialized");
            } else {
                String raw = appId + ":" + context.getPackageName() + ":" + getSdkVersion();
                callback.onBidTokenCollected(Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP));
            }
        });
    }
}
