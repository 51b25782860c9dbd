// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): init completion callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
