// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a fullscreen load result.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
