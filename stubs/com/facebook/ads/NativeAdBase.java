// Stand-in for the Meta Audience Network SDK (ad services are not rebuilt): a native ad, its assets from the bid payload.
package com.facebook.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A load answers on the main looper: a blank placement id or bid fails with no fill, a bid that is not a JSON
 * object fails as an invalid request; else the assets (title, body, cta, advertiser, icon, image) come from it.
 * The impression comes when the registered container is attached to a window, a click from any registered view.
 */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    private static final int INVALID_REQUEST = 1002;
    private static final long TTL_MS = 60 * 60 * 1000L;

    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<View> registered = new ArrayList<>();
    private volatile NativeAdListener listener;
    JSONObject assets = new JSONObject();
    private Drawable icon;
    private long loadedAt = -1;
    private boolean destroyed;
    private boolean impressed;
    private View container;
    private final View.OnAttachStateChangeListener attach = new View.OnAttachStateChangeListener() {
        @Override public void onViewAttachedToWindow(View v) { impress(); }

        @Override public void onViewDetachedFromWindow(View v) {}
    };

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    void load(NativeAdListener l, String bid, boolean preloadIcon) {
        listener = l;
        main.post(() -> {
            AdError error = null;
            if (blank(placementId) || blank(bid)) {
                error = new AdError(AdError.NO_FILL_ERROR_CODE, "No fill");
            } else {
                try {
                    assets = new JSONObject(bid);
                } catch (JSONException e) {
                    error = new AdError(INVALID_REQUEST, "Invalid bid payload: not a JSON object");
                }
            }
            NativeAdListener now = listener;
            if (now == null) return;
            if (error != null) {
                now.onError(this, error);
                return;
            }
            loadedAt = SystemClock.elapsedRealtime();
            icon = preloadIcon ? fileDrawable(asset("icon")) : null;
            now.onAdLoaded(this);
            now.onMediaDownloaded(this);
        });
    }

    String asset(String key) { return assets.optString(key, null); }

    public String getAdHeadline() { return asset("title"); }

    public String getAdvertiserName() { return asset("advertiser"); }

    public String getAdBodyText() { return asset("body"); }

    public String getAdCallToAction() { return asset("cta"); }

    /** Width over height of the main image when it can be read, else 0. */
    public float getAspectRatio() {
        Drawable image = fileDrawable(asset("image"));
        return image == null || image.getIntrinsicHeight() <= 0 ? 0f : (float) image.getIntrinsicWidth() / image.getIntrinsicHeight();
    }

    public Drawable getPreloadedIconViewDrawable() { return icon; }

    /** Destroyed, or loaded more than an hour ago. */
    public boolean isAdInvalidated() {
        return destroyed || (loadedAt >= 0 && SystemClock.elapsedRealtime() - loadedAt > TTL_MS);
    }

    void register(View container, List<View> clickables) {
        for (View v : clickables) {
            v.setOnClickListener(x -> {
                NativeAdListener l = listener;
                if (l != null) l.onAdClicked(this);
            });
            registered.add(v);
        }
        this.container = container;
        container.addOnAttachStateChangeListener(attach);
        if (container.isAttachedToWindow()) impress();
    }

    private void impress() {
        main.post(() -> {
            NativeAdListener l = listener;
            if (l == null || impressed || container == null) return;
            impressed = true;
            l.onLoggingImpression(this);
        });
    }

    public void unregisterView() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
        if (container != null) container.removeOnAttachStateChangeListener(attach);
        container = null;
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
        destroyed = true;
    }

    /** A drawable from a file: URL or path; nothing is fetched over the network. */
    static Drawable fileDrawable(String url) {
        if (blank(url)) return null;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) return null;
        return Drawable.createFromPath(uri.getPath());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
