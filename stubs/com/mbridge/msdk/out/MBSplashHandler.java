// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeSDK;

/** A splash (app-open) ad preloaded from a bid token and shown once in the given container. */
public class MBSplashHandler {
    private final String placementId;
    private final String unitId;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private String loadedToken;
    private String creativeId;
    private int requests;

    public MBSplashHandler(Activity activity, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    @Deprecated
    public MBSplashHandler(String placementId, String unitId) {
        this(null, placementId, unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    /**
     * Any non-blank token loads here with no request made, where the Mintegral SDK fetches the
     * bid's ad and can fail.
     */
    public void preLoadByToken(String token) {
        int requestId = ++requests;
        new Handler(Looper.getMainLooper()).post(() -> {
            MBSplashLoadListener l = loadListener;
            if (l == null) return;
            if (MBridgeSDK.isBlank(placementId) || MBridgeSDK.isBlank(unitId)) {
                l.onLoadFailed(ids(), "EXCEPTION_UNIT_ID_EMPTY", requestId);
            } else if (MBridgeSDK.isBlank(token)) {
                l.onLoadFailed(ids(), "no ads available", requestId);
            } else {
                loadedToken = token;
                creativeId = Integer.toHexString(token.hashCode()) + "_" + unitId;
                l.onLoadSuccessed(ids(), requestId);
            }
        });
    }

    public boolean isReady(String token) {
        return loadedToken != null && loadedToken.equals(token);
    }

    /**
     * This shows the token as text and dismisses it at once with no ticks, unlike the Mintegral
     * splash, which shows the creative until its countdown ends or it is skipped.
     */
    public void show(ViewGroup container, String token) {
        if (!isReady(token)) {
            deliver(l -> l.onShowFailed(ids(), "ad not ready"));
            return;
        }
        loadedToken = null;
        TextView ad = new TextView(container.getContext());
        ad.setText(token);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        deliver(l -> l.onShowSuccessed(ids()));
        deliver(l -> {
            container.removeView(ad);
            l.onDismiss(ids(), 0);
        });
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
        loadedToken = null;
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    private MBridgeIds ids() {
        return new MBridgeIds(placementId, unitId);
    }

    private interface Call {
        void on(MBSplashShowListener listener);
    }

    /** Runs the show callback on the main looper, on the listener set by then. */
    private void deliver(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MBSplashShowListener l = showListener;
            if (l != null) call.on(l);
        });
    }
}
