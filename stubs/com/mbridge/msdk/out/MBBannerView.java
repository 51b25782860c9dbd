// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeSDK;

/** A banner: its impression comes once it is loaded and attached to a window, its click when it is clicked. */
public class MBBannerView extends RelativeLayout {
    private BannerSize size;
    private String placementId;
    private String unitId;
    private BannerAdListener listener;
    private String creativeId;
    private boolean impressed;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (creativeId != null) deliver(l -> l.onClick(ids()));
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * Empty here, unlike the Mintegral SDK, where it sets the banner's refresh interval.
     */
    public void setRefreshTime(int seconds) {
    }

    /**
     * Ignored here; the Mintegral SDK shows a close button on the banner when this is allowed.
     */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        deliver(l -> {
            if (MBridgeSDK.isBlank(placementId) || MBridgeSDK.isBlank(unitId)) {
                l.onLoadFailed(ids(), "EXCEPTION_UNIT_ID_EMPTY");
            } else if (MBridgeSDK.isBlank(token)) {
                l.onLoadFailed(ids(), "no ads available");
            } else {
                creativeId = Integer.toHexString(token.hashCode()) + "_" + unitId;
                impressed = false;
                removeAllViews();
                TextView content = new TextView(getContext());
                // Shows the bid token as text, where the Mintegral SDK renders the ad creative the
                // bid delivers.
                content.setText(token);
                addView(content, new LayoutParams(dp(size.width), dp(size.height)));
                l.onLoadSuccessed(ids());
                if (isAttachedToWindow()) logImpression();
            }
        });
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    public void release() {
        listener = null;
        creativeId = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        if (creativeId == null || impressed) return;
        impressed = true;
        deliver(l -> l.onLogImpression(ids()));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private MBridgeIds ids() {
        return new MBridgeIds(placementId, unitId);
    }

    private interface Call {
        void on(BannerAdListener listener);
    }

    /** Runs the callback on the main looper, on the listener set by then (none after release). */
    private void deliver(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdListener l = listener;
            if (l != null) call.on(l);
        });
    }
}
