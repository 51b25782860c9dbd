// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a rewarded ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.ResponseInfo;

public abstract class RewardedAd {
    public abstract ResponseInfo getResponseInfo();
}
