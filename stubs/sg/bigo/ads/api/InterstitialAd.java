// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): a fullscreen ad.
package sg.bigo.ads.api;

import android.app.Activity;
import android.os.SystemClock;

/** Show reports opened, impression, the reward (for a rewarded listener), then closed. It expires an hour after load. */
public class InterstitialAd {
    private static final long TTL_MS = 60 * 60 * 1000L;

    private final String creativeId;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private volatile AdInteractionListener listener;

    InterstitialAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() { return creativeId; }

    public boolean isExpired() { return SystemClock.elapsedRealtime() - loadedAt > TTL_MS; }

    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public void show(Activity activity) {
        Loads.post(() -> {
            AdInteractionListener l = listener;
            if (l == null) return;
            l.onAdOpened();
            l.onAdImpression();
            if (l instanceof RewardAdInteractionListener) ((RewardAdInteractionListener) l).onAdRewarded();
            l.onAdClosed();
        });
    }

    public void destroy() { listener = null; }
}
