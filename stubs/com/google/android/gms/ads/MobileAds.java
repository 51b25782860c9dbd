// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): SDK start-up.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIn.print("initialize, app id " + StandIn.appId(context));
        StandIn.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static String getVersion() { return "stand-in"; }
}
