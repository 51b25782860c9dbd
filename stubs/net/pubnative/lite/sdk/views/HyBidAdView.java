// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.FrameLayout;
import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.HyBidError;
import net.pubnative.lite.sdk.models.AdSize;
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod;

/** A real View: its impression comes when it is attached to a window, its click when it is clicked. */
public class HyBidAdView extends FrameLayout {
    public interface Listener {
        void onAdLoaded();
        void onAdLoadFailed(Throwable error);
        void onAdImpression();
        void onAdClick();
    }

    private Listener listener;
    private boolean impressed;

    public HyBidAdView(Context context, AdSize size) { super(context); }

    public void setMediation(boolean mediation) {}

    public void setMediationVendor(String vendor) {}

    public void setTrackingMethod(ImpressionTrackingMethod method) {}

    public void renderAd(String adm, Listener listener) {
        HyBid.post(() -> {
            HyBidError error = HyBid.loadError(adm);
            if (error != null) {
                listener.onAdLoadFailed(error);
                return;
            }
            this.listener = listener;
            setOnClickListener(v -> listener.onAdClick());
            listener.onAdLoaded();
        });
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && !impressed) {
            impressed = true;
            listener.onAdImpression();
        }
    }

    public void destroy() {
        listener = null;
        setOnClickListener(null);
    }
}
