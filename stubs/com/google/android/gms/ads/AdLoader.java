// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the native ad loader.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onLoaded;
    private final AdListener listener;

    AdLoader(Builder b) {
        context = b.context;
        adUnitId = b.adUnitId;
        onLoaded = b.onLoaded;
        listener = b.listener;
    }

    /**
     * Nothing is requested over the network here, unlike the Google Mobile Ads SDK;
     * StandIn.loadError decides the outcome before it is posted.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = StandIn.loadError(context, adUnitId, request);
        StandIn.post(() -> {
            if (error != null) listener.onAdFailedToLoad(error);
            else if (onLoaded != null) onLoaded.onNativeAdLoaded(new NativeAd(adUnitId, listener, StandIn.responseInfo()));
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener listener = new AdListener() {};

        public Builder(Context context, String adUnitId) { this.context = context; this.adUnitId = adUnitId; }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) { onLoaded = l; return this; }

        public Builder withAdListener(AdListener l) { listener = l; return this; }

        public AdLoader build() { return new AdLoader(this); }
    }
}
