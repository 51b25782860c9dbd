// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api): only what the adapter calls; no ad service is rebuilt.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PAGRewardedAd {
    private volatile PAGRewardedAdInteractionListener adInteractionListener;

    /** A blank slot id is an invalid request and a blank ad string no fill; else an ad loads. */
    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        String adString = request.getAdString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId == null || slotId.trim().isEmpty()) listener.onError(40000, "slot id is blank");
            else if (adString == null || adString.trim().isEmpty()) listener.onError(20001, "no ad for a blank ad string");
            else listener.onAdLoaded(new PAGRewardedAd());
        });
    }

    public PAGRewardedAdInteractionListener getAdInteractionListener() { return adInteractionListener; }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) { adInteractionListener = listener; }

    /** Reports shown, the reward earned, then dismissed, each to the listener set at that moment. */
    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> { PAGRewardedAdInteractionListener l = adInteractionListener; if (l != null) l.onAdShowed(); });
        main.post(() -> { PAGRewardedAdInteractionListener l = adInteractionListener; if (l != null) l.onUserEarnedReward(new PAGRewardItem()); });
        main.post(() -> { PAGRewardedAdInteractionListener l = adInteractionListener; if (l != null) l.onAdDismissed(); });
    }
}
