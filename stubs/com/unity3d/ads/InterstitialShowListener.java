// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public interface InterstitialShowListener {
    void onStarted(InterstitialAd ad);
    void onClicked(InterstitialAd ad);
    void onCompleted(InterstitialAd ad, ShowFinishState state);
    void onFailed(InterstitialAd ad, UnityAdsError error);
}
