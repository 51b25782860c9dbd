// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Shows an interstitial or rewarded ad: shown and impression, the video played out, the reward, then dismissed. */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    public interface RewardedListener {
        void onAdRewarded(InneractiveAdSpot spot);
    }

    private static final int VIDEO_MILLIS = 15000;

    private InneractiveFullscreenVideoContentController contentController;
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener;
    private RewardedListener rewardedListener;
    private String creativeId;

    public void addContentController(InneractiveFullscreenVideoContentController contentController) {
        this.contentController = contentController;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void setRewardedListener(RewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    /**
     * Any payload is accepted here; none is refused.
     */
    @Override
    InneractiveErrorCode accept(String adm) {
        creativeId = creativeIdOf(adm);
        return null;
    }

    /**
     * Nothing is displayed, unlike the Digital Turbine SDK: one posted task reports the
     * impression, a finished 15-second video, any reward and the dismissal back to back.
     */
    public void show(Activity activity) {
        InneractiveAdManager.log("show fullscreen ad on " + activity.getClass().getSimpleName());
        InneractiveAdSpot shown = spot;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventsListener == null) return;
            if (shown == null || !shown.isReady()) {
                eventsListener.onAdEnteredErrorState(shown, new AdDisplayError("ad is not ready"));
                return;
            }
            shown.setReady(false);
            eventsListener.onAdImpression(shown);
            eventsListener.onAdImpression(shown, new ImpressionData(creativeId));
            VideoContentListener video = contentController == null ? null : contentController.videoListener;
            if (video != null) {
                video.onProgress(VIDEO_MILLIS, VIDEO_MILLIS);
                video.onCompleted();
            }
            if (rewardedListener != null) rewardedListener.onAdRewarded(shown);
            eventsListener.onAdDismissed(shown);
        });
    }
}
