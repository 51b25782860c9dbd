// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): an app-open ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandIn;

public class AppOpenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    AppOpenAd(String adUnitId, ResponseInfo responseInfo) { this.adUnitId = adUnitId; this.responseInfo = responseInfo; }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        LoadAdError error = StandIn.loadError(context, adUnitId, request);
        StandIn.post(() -> {
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(new AppOpenAd(adUnitId, StandIn.responseInfo()));
        });
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /** Shows over the activity: shown, impression, then dismissed. */
    public void show(Activity activity) {
        // Nothing is drawn here, while the Google SDK shows the ad full screen and reports
        // dismissal only when the user closes it; here the dismissed event follows the others at
        // once, and without a callback only the print happens.
        StandIn.print("AppOpenAd " + adUnitId + " shown over " + activity.getClass().getSimpleName());
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (cb == null) return;
        StandIn.post(() -> {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            cb.onAdDismissedFullScreenContent();
        });
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {}
}
