// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

import android.app.ActivityThread;
import android.view.View;

/** A real View: its impression comes when it is attached to a window, its click when it is clicked. */
public class BannerAd {
    private final View view = new View(ActivityThread.currentApplication());

    private BannerAd(BannerConfiguration config) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean seen;

            @Override public void onViewAttachedToWindow(View v) {
                if (!seen) {
                    seen = true;
                    config.showListener.onImpression(BannerAd.this);
                }
            }

            @Override public void onViewDetachedFromWindow(View v) {}
        });
        view.setOnClickListener(v -> config.showListener.onClicked(this));
    }

    public static void load(BannerConfiguration config, LoadListener<BannerAd> listener) {
        UnityAds.post(() -> {
            UnityAdsError error = UnityAds.loadError(config.load);
            listener.onAdLoaded(error == null ? new BannerAd(config) : null, error);
        });
    }

    public View getView() { return view; }

    /** Ads here do not expire. */
    public void setOnAdExpired(Runnable onAdExpired) {}
}
