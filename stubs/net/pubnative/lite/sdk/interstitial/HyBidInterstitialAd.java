// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;
import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.HyBidError;

/** Shows once: impression, then dismissed. */
public class HyBidInterstitialAd {
    public interface Listener {
        void onInterstitialLoaded();
        void onInterstitialLoadFailed(Throwable error);
        void onInterstitialImpression();
        void onInterstitialClick();
        void onInterstitialDismissed();
    }

    private final Listener listener;
    private boolean ready;

    public HyBidInterstitialAd(Context context, String zoneId, String appToken, Listener listener) { this.listener = listener; }

    public void setMediation(boolean mediation) {}

    public void setMediationVendor(String vendor) {}

    public void prepareAd(String adm) {
        HyBid.post(() -> {
            HyBidError error = HyBid.loadError(adm);
            ready = error == null;
            if (ready) listener.onInterstitialLoaded(); else listener.onInterstitialLoadFailed(error);
        });
    }

    public boolean isReady() { return ready; }

    /**
     * No ad screen opens here: impression and dismissal are posted together at once, while the
     * real SDK reports dismissal only when the user closes the ad.
     */
    public void show() {
        ready = false;
        HyBid.post(() -> {
            listener.onInterstitialImpression();
            listener.onInterstitialDismissed();
        });
    }

    public void destroy() { ready = false; }
}
