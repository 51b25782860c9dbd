// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TaurusXInterstitialAds {
    /** The mute the last interstitial was told, kept for a test to read. */
    public static volatile Boolean lastMute;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private String adUnitId;
    private volatile OnTaurusXInterstitialListener listener;
    private volatile boolean ready;

    public TaurusXInterstitialAds(Context context) {}

    public void setChannel(String channel) { this.channel = channel; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setMute(boolean mute) {
        lastMute = mute;
        System.out.println("[taurusx sdk] interstitial mute " + mute);
    }

    public void setListener(OnTaurusXInterstitialListener listener) { this.listener = listener; }

    public void loadInterstitialFromBid(String bid) {
        TaurusXAdError error = TaurusXAdError.checkLoad(adUnitId, bid);
        main.post(() -> {
            ready = error == null;
            OnTaurusXInterstitialListener l = listener;
            if (l == null) return;
            if (error != null) l.onAdFailedToLoad(error); else l.onAdLoaded();
        });
    }

    public boolean isReady() { return ready; }

    /** Shows once: reports shown, then closed. */
    public void show() {
        boolean wasReady = ready;
        ready = false;
        main.post(() -> {
            OnTaurusXInterstitialListener l = listener;
            if (l == null) return;
            if (!wasReady) { l.onAdShowFailed(new TaurusXAdError(TaurusXAdError.NO_FILL, "no ad ready")); return; }
            l.onAdShown();
            l.onAdClosed();
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
