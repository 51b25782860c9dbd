// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public interface RewardedShowListener {
    void onStarted(RewardedAd ad);
    void onClicked(RewardedAd ad);
    void onRewarded(RewardedAd ad);
    void onCompleted(RewardedAd ad, ShowFinishState state);
    void onFailed(RewardedAd ad, UnityAdsError error);
}
