// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

/** One ad for one placement: loads a bid payload, then plays once. Callbacks come on the main looper. */
public class BaseAd {
    final Context context;
    final String placementId;
    BaseAdListener listener;
    private String adapterAdFormat;
    private String creativeId;
    private boolean playable;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Known once loaded: derived from the placement and the payload. */
    public String getCreativeId() {
        return creativeId;
    }

    public String getAdapterAdFormat() {
        return adapterAdFormat;
    }

    public void setAdapterAdFormat(String adapterAdFormat) {
        this.adapterAdFormat = adapterAdFormat;
    }

    public boolean canPlayAd() {
        return playable;
    }

    public void load(String adm) {
        log("load placement=" + placementId + " format=" + adapterAdFormat);
        VungleError error = placementId == null || placementId.trim().isEmpty()
                ? new VungleError(VungleError.INVALID_PLACEMENT_ID, "Placement id is blank")
                : adm == null || adm.trim().isEmpty() ? new VungleError(VungleError.NO_FILL, "No ad in the bid payload")
                : accept(adm);
        if (error != null) {
            emit(l -> l.onAdFailedToLoad(this, error));
            return;
        }
        creativeId = "crid-" + Integer.toHexString((placementId + adm).hashCode());
        playable = true;
        emit(l -> l.onAdLoaded(this));
    }

    /** Checks a non-blank payload for this kind of ad; null when it can be shown. */
    VungleError accept(String adm) {
        return null;
    }

    /** Plays the loaded ad once: start, impression and, for a fullscreen ad, the reward and the end. */
    void show(boolean fullscreen) {
        if (!playable) {
            emit(l -> l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_PLAYABLE, "Ad is not loaded or already played")));
            return;
        }
        playable = false;
        emit(l -> l.onAdStart(this));
        emit(l -> l.onAdImpression(this));
        if (fullscreen) {
            emit(l -> {
                if (l instanceof RewardedAdListener) ((RewardedAdListener) l).onAdRewarded(this);
            });
            emit(l -> l.onAdEnd(this));
        }
    }

    /** Reports to the listener set when the callback runs, if any. */
    void emit(Consumer<BaseAdListener> event) {
        post(() -> {
            BaseAdListener l = listener;
            if (l != null) event.accept(l);
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void log(String message) {
        System.out.println("[vungle sdk] " + message);
    }
}
