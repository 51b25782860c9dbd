// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

/** Shows once: started, then completed; a second show fails. */
public class InterstitialAd {
    private boolean shown;

    public static void load(LoadConfiguration config, LoadListener<InterstitialAd> listener) {
        UnityAds.post(() -> {
            UnityAdsError error = UnityAds.loadError(config);
            listener.onAdLoaded(error == null ? new InterstitialAd() : null, error);
        });
    }

    /** Ads here do not expire. */
    public void setOnAdExpired(Runnable onAdExpired) {}

    public void show(android.app.Activity activity, ShowConfiguration config, InterstitialShowListener listener) {
        UnityAds.post(() -> {
            if (shown) {
                listener.onFailed(this, new UnityAdsError(52107, "The ad was already shown"));
                return;
            }
            shown = true;
            listener.onStarted(this);
            listener.onCompleted(this, ShowFinishState.COMPLETED);
        });
    }
}
