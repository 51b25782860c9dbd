// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** Assets come from the bid token, a JSON object; an ad expires an hour after it loads. */
public class MobileFuseNativeAd {
    public static final long EXPIRY_MILLIS = 60 * 60 * 1000L;

    public interface Listener {
        void onAdLoaded();

        void onAdNotFilled();

        void onAdRendered();

        void onAdClicked();

        void onAdExpired();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private Listener listener;
    private JSONObject assets;
    private Drawable icon;
    private View mainContentView;
    private boolean loading, rendered;
    private final List<View> registered = new ArrayList<>();

    public MobileFuseNativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(Listener listener) { this.listener = listener; }

    /** A load without a bid token: nothing to serve it from here, so it is not filled. */
    public void loadAd() { loadAdFromBiddingToken(null); }

    public void loadAdFromBiddingToken(String token) {
        boolean again = loading || assets != null;
        loading = !again;
        Sdk.post(() -> {
            if (listener == null) return;
            if (again) { listener.onAdError(AdError.AD_ALREADY_LOADED); return; }
            loading = false;
            if (Sdk.isBlank(placementId) || Sdk.isBlank(token)) { listener.onAdNotFilled(); return; }
            try {
                assets = new JSONObject(token);
            } catch (JSONException e) {
                listener.onAdError(AdError.AD_LOAD_ERROR);
                return;
            }
            icon = Sdk.drawable(assets.optString("icon", null));
            Sdk.postDelayed(() -> { if (listener != null) listener.onAdExpired(); }, EXPIRY_MILLIS);
            listener.onAdLoaded();
        });
    }

    private String asset(String name) { return assets == null ? null : assets.optString(name, null); }

    public String getTitle() { return asset("title"); }

    public String getSponsoredText() { return asset("advertiser"); }

    public String getDescriptionText() { return asset("body"); }

    public String getCtaButtonText() { return asset("cta"); }

    public Drawable getIconDrawable() { return icon; }

    /** The main image as a view, or null when the bid has none. */
    public View getMainContentView() {
        String image = asset("image");
        if (mainContentView == null && image != null) {
            ImageView view = new ImageView(context);
            view.setImageDrawable(Sdk.drawable(image));
            mainContentView = view;
        }
        return mainContentView;
    }

    /** Counts the impression once the container is on screen; a click on a registered view is reported. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickableViews) {
        if (assets == null) throw new IllegalStateException("MobileFuse native ad is not loaded");
        unregisterViews();
        for (View v : clickableViews) {
            v.setOnClickListener(c -> { if (listener != null) listener.onAdClicked(); });
            registered.add(v);
        }
        Runnable render = () -> {
            if (rendered || listener == null) return;
            rendered = true;
            listener.onAdRendered();
        };
        if (container.isAttachedToWindow()) Sdk.post(render);
        else container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { Sdk.post(render); }

            @Override public void onViewDetachedFromWindow(View v) {}
        });
    }

    public void unregisterViews() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
    }
}
