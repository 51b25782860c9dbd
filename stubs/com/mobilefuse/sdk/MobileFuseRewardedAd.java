// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk;

import android.content.Context;

public class MobileFuseRewardedAd {
    public interface Listener {
        void onAdLoaded();

        void onAdNotFilled();

        void onAdRendered();

        void onAdClicked();

        void onUserEarnedReward();

        void onAdExpired();

        void onAdClosed();

        void onAdError(AdError error);
    }

    private final String placementId;
    private Listener listener;
    private boolean loading, loaded, shown;

    public MobileFuseRewardedAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) { this.listener = listener; }

    public void loadAdFromBiddingToken(String token) {
        boolean again = loading || loaded;
        loading = !again;
        Sdk.post(() -> {
            if (listener == null) return;
            if (again) { listener.onAdError(AdError.AD_ALREADY_LOADED); return; }
            loading = false;
            if (Sdk.isBlank(placementId) || Sdk.isBlank(token)) { listener.onAdNotFilled(); return; }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public boolean _isLoaded() { return loaded && !shown; }

    /** Shows the ad: rendered (shown and counted), the reward once watched, then closed. */
    public void showAd() {
        boolean again = shown;
        shown = true;
        Sdk.post(() -> {
            if (listener == null) return;
            if (again) { listener.onAdError(AdError.AD_ALREADY_RENDERED); return; }
            if (!loaded) { listener.onAdError(AdError.AD_RUNTIME_ERROR); return; }
            Sdk.log("rewarded " + placementId + " shown");
            listener.onAdRendered();
            // The reward is granted and the ad closed at once, unlike the MobileFuse SDK, which
            // grants it only after the ad is watched and closes when the user does.
            listener.onUserEarnedReward();
            listener.onAdClosed();
        });
    }
}
