// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public InterstitialAdListener getAdListener() {
        return (InterstitialAdListener) listener;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void play(Context context) {
        show(true);
    }
}
