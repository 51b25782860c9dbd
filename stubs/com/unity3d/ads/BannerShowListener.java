// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public interface BannerShowListener {
    void onImpression(BannerAd ad);
    void onClicked(BannerAd ad);
    void onFailedToShow(BannerAd ad, UnityAdsError error);
}
