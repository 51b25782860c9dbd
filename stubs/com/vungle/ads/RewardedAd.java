// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public RewardedAdListener getAdListener() {
        return (RewardedAdListener) listener;
    }

    public void setAdListener(RewardedAdListener adListener) {
        listener = adListener;
    }

    public void play(Context context) {
        show(true);
    }
}
