// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): what every load shares.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;

/** Posts to the main looper, prints what the SDK is told, and decides a load from its inputs. */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {}

    public static void post(Runnable r) { MAIN.post(r); }

    public static void print(String line) { System.out.println("[googlewaterfall sdk] " + line); }

    /** The app id in the app's manifest meta-data, or null. */
    static String appId(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("com.google.android.gms.ads.APPLICATION_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Null when a load of adUnitId may fill, else its error: no app id in the manifest, or a blank ad unit id. */
    public static LoadAdError loadError(Context context, String adUnitId, AdRequest request) {
        print("load " + adUnitId + " (request agent " + request.requestAgent + ")");
        String appId = appId(context);
        if (appId == null || appId.trim().isEmpty())
            return new LoadAdError(AdRequest.ERROR_CODE_APP_ID_MISSING, "Missing application ID", null);
        if (adUnitId == null || adUnitId.trim().isEmpty())
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: blank ad unit id", null);
        return null;
    }

    /** What a fill reports about itself: no waterfall runs here, so no adapter responses. */
    public static ResponseInfo responseInfo() {
        return new ResponseInfo(Collections.emptyList(), null, new Bundle());
    }
}
