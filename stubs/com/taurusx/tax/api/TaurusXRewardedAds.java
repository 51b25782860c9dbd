// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TaurusXRewardedAds {
    /** The mute the last rewarded ad was told, kept for a test to read. */
    public static volatile Boolean lastMute;

    public static class RewardItem {
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private String adUnitId;
    private volatile OnTaurusXRewardListener listener;
    private volatile boolean ready;

    public TaurusXRewardedAds(Context context) {}

    public void setChannel(String channel) { this.channel = channel; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setMute(boolean mute) {
        lastMute = mute;
        System.out.println("[taurusx sdk] rewarded mute " + mute);
    }

    public void setListener(OnTaurusXRewardListener listener) { this.listener = listener; }

    public void loadRewardFromBid(String bid) {
        TaurusXAdError error = TaurusXAdError.checkLoad(adUnitId, bid);
        main.post(() -> {
            ready = error == null;
            OnTaurusXRewardListener l = listener;
            if (l == null) return;
            if (error != null) l.onAdFailedToLoad(error); else l.onAdLoaded();
        });
    }

    public boolean isReady() { return ready; }

    /** Shows once: reports shown, the video, the reward, then closed. */
    public void showReward() {
        boolean wasReady = ready;
        ready = false;
        main.post(() -> {
            OnTaurusXRewardListener l = listener;
            if (l == null) return;
            if (!wasReady) { l.onAdShowFailed(new TaurusXAdError(TaurusXAdError.NO_FILL, "no ad ready")); return; }
            l.onAdShown();
            l.onVideoStart();
            l.onVideoCompleted();
            l.onRewarded(new RewardItem());
            l.onAdClosed();
        });
    }
}
