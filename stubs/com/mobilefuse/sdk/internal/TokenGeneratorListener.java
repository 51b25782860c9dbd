// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk.internal): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk.internal;

public interface TokenGeneratorListener {
    void onTokenGenerated(String token);

    void onTokenGenerationFailed(String error);
}
