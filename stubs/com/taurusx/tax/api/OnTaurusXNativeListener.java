// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

public interface OnTaurusXNativeListener {
    void onAdLoaded(TaurusXNativeAds ad);

    void onAdFailedToLoad(TaurusXAdError error);

    void onClicked();

    void onImpression();
}
