// Stand-in for the Meta Audience Network SDK (ad services are not rebuilt): the bidder token.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    private BidderTokenProvider() {}

    /** Built from the app's package name and the test mode; null when the context names no package. */
    public static String getBidderToken(Context context) {
        String app = context.getPackageName();
        if (app == null || app.trim().isEmpty()) return null;
        return "meta-token:" + app + (AdSettings.testMode ? ":test" : "");
    }
}
