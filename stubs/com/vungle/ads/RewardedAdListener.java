// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
