// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.adsbase;

import android.content.Context;

import com.magnite.sdk.adsbase.adlisteners.AdEventListener;
import com.magnite.sdk.adsbase.model.AdPreferences;

/** A rewarded video: the reward comes between display and close when the video is watched to its end. */
public class MagniteRewardedAd extends MagniteInterstitialAd {
    public interface OnUserRewardedListener {
        void onUserRewarded();
    }

    /** Whether the user watches each video to its end; a test may set it false to close early. */
    public static boolean watchToEnd = true;

    private OnUserRewardedListener rewardedListener;

    public MagniteRewardedAd(Context context) {
        super(context);
    }

    public void loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener) {
        load(mode, preferences, listener, null);
    }

    public void setOnUserRewardedListener(OnUserRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    @Override
    void onWatched() {
        if (!watchToEnd) {
            MagniteSDK.log("video closed early: no reward");
            return;
        }
        if (rewardedListener != null) rewardedListener.onUserRewarded();
    }
}
