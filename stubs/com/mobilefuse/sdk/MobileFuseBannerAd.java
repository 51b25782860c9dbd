// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** A real View: it reports its impression when attached to a window and its click when clicked. */
public class MobileFuseBannerAd extends FrameLayout {
    public enum AdSize { BANNER_320x50, BANNER_300x250 }

    public interface Listener {
        void onAdLoaded();

        void onAdNotFilled();

        void onAdRendered();

        void onAdClicked();

        void onAdExpanded();

        void onAdCollapsed();

        void onAdExpired();

        void onAdError(AdError error);
    }

    private final String placementId;
    private final AdSize adSize;
    private Listener listener;
    private boolean autorefreshEnabled = true;
    private boolean muted;
    private boolean loading, loaded, rendered, expanded, destroyed;

    public MobileFuseBannerAd(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        // A click opens the ad's expanded view; a click on the expanded view closes it again.
        setOnClickListener(v -> {
            if (listener == null) return;
            if (expanded) {
                expanded = false;
                listener.onAdCollapsed();
            } else {
                listener.onAdClicked();
                expanded = true;
                listener.onAdExpanded();
            }
        });
    }

    public Listener getListener() { return listener; }

    public void setListener(Listener listener) { this.listener = listener; }

    public boolean getAutorefreshEnabled() { return autorefreshEnabled; }

    /**
     * This is only stored and logged, so no refresh ever happens, unlike the MobileFuse banner,
     * which reloads its ad while autorefresh is on.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
        Sdk.log("banner " + placementId + " autorefresh=" + enabled);
    }

    public boolean getMuted() { return muted; }

    public void setMuted(boolean muted) {
        this.muted = muted;
        Sdk.log("banner " + placementId + " muted=" + muted);
    }

    /**
     * Any non-blank token fills here and no ad content is added to the view, where the MobileFuse
     * SDK renders the bid's creative.
     */
    public void loadAdFromBiddingToken(String token) {
        boolean again = loading || loaded;
        loading = !again;
        Sdk.post(() -> {
            if (listener == null || destroyed) return;
            if (again) { listener.onAdError(AdError.AD_ALREADY_LOADED); return; }
            loading = false;
            if (Sdk.isBlank(placementId) || Sdk.isBlank(token)) { listener.onAdNotFilled(); return; }
            loaded = true;
            Sdk.log("banner " + placementId + " loaded " + adSize);
            listener.onAdLoaded();
            if (isAttachedToWindow()) render();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) Sdk.post(this::render);
    }

    private void render() {
        if (rendered || destroyed || listener == null) return;
        rendered = true;
        listener.onAdRendered();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
