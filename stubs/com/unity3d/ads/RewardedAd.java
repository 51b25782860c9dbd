// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

/** Shows once: started, rewarded, then completed; a second show fails. */
public class RewardedAd {
    private boolean shown;

    public static void load(LoadConfiguration config, LoadListener<RewardedAd> listener) {
        UnityAds.post(() -> {
            UnityAdsError error = UnityAds.loadError(config);
            listener.onAdLoaded(error == null ? new RewardedAd() : null, error);
        });
    }

    /** Ads here do not expire. */
    public void setOnAdExpired(Runnable onAdExpired) {}

    public void show(android.app.Activity activity, ShowConfiguration config, RewardedShowListener listener) {
        UnityAds.post(() -> {
            if (shown) {
                listener.onFailed(this, new UnityAdsError(52107, "The ad was already shown"));
                return;
            }
            shown = true;
            listener.onStarted(this);
            listener.onRewarded(this);
            listener.onCompleted(this, ShowFinishState.COMPLETED);
        });
    }
}
