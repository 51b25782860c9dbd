// Stand-in for the InMobi SDK (com.inmobi.ads.listeners): ad services are not rebuilt.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

/**
 * An implementer must define all seven callbacks.
 */
public interface NativeAdEventListener {
    void onAdLoadSucceeded(InMobiNative ad, AdMetaInfo info);
    void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
    void onAdImpression(InMobiNative ad);
    void onAdClicked(InMobiNative ad);
    void onUserWillLeaveApplication(InMobiNative ad);
    void onAdFullScreenDisplayed(InMobiNative ad);
    void onAdFullScreenDismissed(InMobiNative ad);
}
