// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** An interstitial loaded from a bid token; shown once. */
public class MBBidNewInterstitialHandler {
    private final String placementId;
    private final String unitId;
    private NewInterstitialListener listener;
    private String creativeId;
    private boolean ready;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        deliver(l -> {
            if (MBridgeSDK.isBlank(placementId) || MBridgeSDK.isBlank(unitId)) {
                l.onResourceLoadFail(ids(), "EXCEPTION_UNIT_ID_EMPTY");
            } else if (MBridgeSDK.isBlank(token)) {
                l.onResourceLoadFail(ids(), "no ads available");
            } else {
                creativeId = Integer.toHexString(token.hashCode()) + "_" + unitId;
                ready = true;
                l.onLoadCampaignSuccess(ids());
                l.onResourceLoadSuccess(ids());
            }
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    /**
     * The activity is ignored: the show is only posted callbacks with nothing on screen, unlike
     * the Mintegral SDK, which opens the ad fullscreen.
     */
    public void showFromBid(Activity activity) {
        if (!ready) {
            deliver(l -> l.onShowFail(ids(), "ad not ready"));
            return;
        }
        ready = false;
        deliver(l -> l.onAdShow(ids()));
        deliver(l -> l.onVideoComplete(ids()));
        deliver(l -> l.onAdClose(ids(), new RewardInfo(true)));
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    private MBridgeIds ids() {
        return new MBridgeIds(placementId, unitId);
    }

    private interface Call {
        void on(NewInterstitialListener listener);
    }

    /** Runs the callback on the main looper, on the listener set by then. */
    private void deliver(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NewInterstitialListener l = listener;
            if (l != null) call.on(l);
        });
    }
}
