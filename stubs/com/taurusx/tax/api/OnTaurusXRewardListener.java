// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

public interface OnTaurusXRewardListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(TaurusXAdError error);

    void onAdShowFailed(TaurusXAdError error);

    void onVideoStart();

    void onVideoCompleted();

    void onRewarded(TaurusXRewardedAds.RewardItem item);

    void onRewardFailed();
}
