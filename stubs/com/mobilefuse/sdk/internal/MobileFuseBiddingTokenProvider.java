// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk.internal): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.mobilefuse.sdk.MobileFuse;
import com.mobilefuse.sdk.MobileFuseSettings;
import java.nio.charset.StandardCharsets;

public final class MobileFuseBiddingTokenProvider {
    private MobileFuseBiddingTokenProvider() {}

    /** The token encodes what init was given and the request's privacy and test mode; none before init. */
    public static void getToken(MobileFuseBiddingTokenRequest request, Context context, TokenGeneratorListener listener) {
        boolean ready = MobileFuse.initialized;
        String token = "adapter=" + MobileFuseSettings.sdkAdapterName + "/" + MobileFuseSettings.sdkAdapterVersion
                + ";app=" + context.getPackageName() + ";test=" + request.isTestMode
                + ";us_privacy=" + request.privacyPreferences.getUsPrivacyConsentString();
        String encoded = Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) listener.onTokenGenerated(encoded);
            else listener.onTokenGenerationFailed("MobileFuse SDK is not initialized");
        });
    }
}
