// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/** One ad request: its unit controller takes the bid payload, and the result is posted to the main looper. */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {}

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /** A blank payload is no fill; otherwise the unit controller decides whether it can show it. */
    public void loadAd(String adm) {
        InneractiveAdManager.log("loadAd " + (adm == null ? "null" : adm.length() + " chars"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || requestListener == null) return;
            InneractiveErrorCode error = adm == null || adm.trim().isEmpty() ? InneractiveErrorCode.NO_FILL
                : unitController == null ? InneractiveErrorCode.INVALID_INPUT
                : unitController.accept(adm);
            ready = error == null;
            if (ready) requestListener.onInneractiveSuccessfulAdRequest(this);
            else requestListener.onInneractiveFailedAdRequest(this, error);
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return ready ? unitController : null;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
