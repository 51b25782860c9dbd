// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): impression revenue callback.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
