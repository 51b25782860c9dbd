// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;
import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.HyBidError;

/** Shows once: opened, reward, then closed. */
public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();
        void onRewardedLoadFailed(Throwable error);
        void onRewardedOpened();
        void onRewardedClick();
        void onReward();
        void onRewardedClosed();
    }

    private final Listener listener;
    private boolean ready;

    public HyBidRewardedAd(Context context, String zoneId, String appToken, Listener listener) { this.listener = listener; }

    public void setMediation(boolean mediation) {}

    public void setMediationVendor(String vendor) {}

    public void prepareAd(String adm) {
        HyBid.post(() -> {
            HyBidError error = HyBid.loadError(adm);
            ready = error == null;
            if (ready) listener.onRewardedLoaded(); else listener.onRewardedLoadFailed(error);
        });
    }

    public boolean isReady() { return ready; }

    /**
     * No video plays here: opened, reward and closed are posted together at once, while the real
     * SDK rewards only after the user watches the ad.
     */
    public void show() {
        ready = false;
        HyBid.post(() -> {
            listener.onRewardedOpened();
            listener.onReward();
            listener.onRewardedClosed();
        });
    }

    public void destroy() { ready = false; }
}
