// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk.internal): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk.internal;

import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;

public final class MobileFuseBiddingTokenRequest {
    final MobileFusePrivacyPreferences privacyPreferences;
    final boolean isTestMode;

    public MobileFuseBiddingTokenRequest(MobileFusePrivacyPreferences privacyPreferences, boolean isTestMode) {
        this.privacyPreferences = privacyPreferences;
        this.isTestMode = isTestMode;
    }
}
