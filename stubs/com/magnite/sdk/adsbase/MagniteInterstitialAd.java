// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.magnite.sdk.adsbase.adlisteners.AdDisplayListener;
import com.magnite.sdk.adsbase.adlisteners.AdEventListener;
import com.magnite.sdk.adsbase.model.AdPreferences;

/**
 * A fullscreen ad. A load with a blank placement id or bid payload is no fill; otherwise it is ready. Show reports
 * displayed, then hidden; callbacks are posted to the main looper.
 */
public class MagniteInterstitialAd extends Ad {
    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    final Handler main = new Handler(Looper.getMainLooper());
    Context shownIn;

    public MagniteInterstitialAd(Context context) {
        shownIn = context;
    }

    public void loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener, String adm) {
        tiedToAdm = true;
        load(mode, preferences, listener, adm);
    }

    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        load(AdMode.AUTOMATIC, preferences, listener, null);
    }

    void load(AdMode mode, AdPreferences preferences, AdEventListener listener, String adm) {
        type = preferences.getType();
        String placementId = preferences.getPlacementId();
        MagniteSDK.log("loadAd " + mode + " placement=" + placementId + " adm=" + (adm == null ? "none" : adm.length() + " chars"));
        main.post(() -> {
            if (placementId == null || placementId.trim().isEmpty() || adm == null || adm.trim().isEmpty()) {
                state = "FAILED";
                errorMessage = "No fill: " + (adm == null || adm.trim().isEmpty() ? "empty bid response" : "no placement");
                listener.onFailedToReceiveAd(this);
            } else {
                state = "READY";
                ready = true;
                listener.onReceiveAd(this);
            }
        });
    }

    public void setContext(Context context) {
        shownIn = context;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            notDisplayedReason = "AD_NOT_READY";
            return false;
        }
        ready = false;
        state = "DISPLAYED";
        MagniteSDK.log("showAd " + type + " on " + shownIn.getClass().getSimpleName());
        main.post(() -> {
            listener.adDisplayed(this);
            onWatched();
            state = "CLOSED";
            listener.adHidden(this);
        });
        return true;
    }

    /** Runs between display and close; a rewarded ad grants its reward here. */
    void onWatched() {}
}
