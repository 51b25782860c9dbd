// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api): only what the adapter calls; no ad service is rebuilt.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PAGAppOpenAd {
    private volatile PAGAppOpenAdInteractionListener adInteractionListener;

    /** A blank slot id is an invalid request and a blank ad string no fill; else an ad loads. */
    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        String adString = request.adString;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId == null || slotId.trim().isEmpty()) listener.onError(40000, "slot id is blank");
            else if (adString == null || adString.trim().isEmpty()) listener.onError(20001, "no ad for a blank ad string");
            else listener.onAdLoaded(new PAGAppOpenAd());
        });
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) { adInteractionListener = listener; }

    /** Reports shown, then dismissed, each to the listener set at that moment. */
    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> { PAGAppOpenAdInteractionListener l = adInteractionListener; if (l != null) l.onAdShowed(); });
        main.post(() -> { PAGAppOpenAdInteractionListener l = adInteractionListener; if (l != null) l.onAdDismissed(); });
    }
}
