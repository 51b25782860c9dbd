// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api): only what the adapter calls; no ad service is rebuilt.
package com.bytedance.sdk.openadsdk.api.banner;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A banner is a real View: shown when attached to a window, clicked when clicked. */
public class PAGBannerAd {
    private final View bannerView;
    private volatile PAGBannerAdInteractionListener interactionListener;

    private PAGBannerAd(Context context, PAGBannerSize size) {
        float density = context.getResources().getDisplayMetrics().density;
        bannerView = new BannerView(context);
        bannerView.setMinimumWidth((int) (size.width * density));
        bannerView.setMinimumHeight((int) (size.height * density));
        bannerView.setOnClickListener(v -> {
            PAGBannerAdInteractionListener l = interactionListener;
            if (l != null) l.onAdClicked();
        });
    }

    private class BannerView extends View {
        BannerView(Context context) { super(context); }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            PAGBannerAdInteractionListener l = interactionListener;
            if (l != null) l.onAdShowed();
        }
    }

    /** A blank slot id is an invalid request and a blank ad string no fill; else a banner of the requested size loads. */
    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        Context context = ActivityThread.currentApplication();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId == null || slotId.trim().isEmpty()) listener.onError(40000, "slot id is blank");
            else if (request.adString == null || request.adString.trim().isEmpty()) listener.onError(20001, "no ad for a blank ad string");
            else listener.onAdLoaded(new PAGBannerAd(context, request.size));
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) { interactionListener = listener; }

    public View getBannerView() { return bannerView; }

    public void destroy() {
        interactionListener = null;
        bannerView.setOnClickListener(null);
    }
}
