// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a banner or MREC view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A real view: it loads for its ad unit id, reports its impression once attached, and its click when clicked. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener() {};
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded, impressed, destroyed;

    public AdView(Context context) {
        super(context);
        // A click opens the landing page; the user comes back at once.
        setOnClickListener(v -> {
            if (!loaded || destroyed) return;
            adListener.onAdClicked();
            adListener.onAdOpened();
            StandIn.post(() -> { if (!destroyed) adListener.onAdClosed(); });
        });
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener listener) { adListener = listener; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest request) {
        LoadAdError error = StandIn.loadError(getContext(), adUnitId, request);
        StandIn.post(() -> {
            if (destroyed) return;
            if (error != null) { adListener.onAdFailedToLoad(error); return; }
            responseInfo = StandIn.responseInfo();
            loaded = true;
            impressed = false;
            adListener.onAdLoaded();
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) reportImpression();
    }

    private void reportImpression() {
        if (impressed) return;
        impressed = true;
        StandIn.post(() -> { if (!destroyed) adListener.onAdImpression(); });
    }

    public void pause() { StandIn.print("AdView " + adUnitId + " (" + adSize + ") paused"); }

    public void resume() { StandIn.print("AdView " + adUnitId + " (" + adSize + ") resumed"); }

    public void destroy() { destroyed = true; }
}
