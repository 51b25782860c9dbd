// Stand-in for the InMobi SDK (com.inmobi.ads): native assets come from the bid payload; ad services are not rebuilt.
package com.inmobi.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.media.ads.nativeAd.InMobiNativeImage;
import com.inmobi.media.ads.nativeAd.InMobiNativeViewData;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final long placementId;
    private NativeAdEventListener listener;
    private Map<String, String> extras;
    private JSONObject assets;
    private View mediaView;
    private InMobiNativeViewData tracked;
    private boolean impressed;

    private final View.OnAttachStateChangeListener onAttach = new View.OnAttachStateChangeListener() {
        @Override public void onViewAttachedToWindow(View v) { reportImpression(); }
        @Override public void onViewDetachedFromWindow(View v) {}
    };

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * The extras are only stored in this stub and never sent anywhere, unlike InMobi, which passes
     * them along with the ad request.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /** Loads the assets of a bid payload that is a JSON object: title, body, cta, advertiser, icon, image, rating. */
    public void load(byte[] payload) {
        main.post(() -> {
            if (listener == null) return;
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId, payload);
            if (failure != null) {
                listener.onAdLoadFailed(this, failure);
                return;
            }
            try {
                assets = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(
                    InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD, "Bid payload is not a JSON object"));
                return;
            }
            String image = asset("image");
            if (image != null) {
                ImageView view = new ImageView(context);
                view.setImageURI(Uri.parse(image));
                mediaView = view;
            }
            listener.onAdLoadSucceeded(this, AdMetaInfo.of(payload));
        });
    }

    private String asset(String key) {
        return assets == null ? null : assets.optString(key, null);
    }

    public String getAdTitle() { return asset("title"); }

    public String getAdDescription() { return asset("body"); }

    public String getCtaText() { return asset("cta"); }

    public String getAdvertiserName() { return asset("advertiser"); }

    public InMobiNativeImage getAdIcon() {
        String url = asset("icon");
        return url == null ? null : new InMobiNativeImage(url);
    }

    public View getMediaView() { return mediaView; }

    public View getAdChoiceIcon() { return null; }

    public float getAdRating() { return assets == null ? 0f : (float) assets.optDouble("rating", 0); }

    public boolean isVideo() { return assets != null && assets.optBoolean("video"); }

    /** Each registered view reports a click; the impression comes once the container is on a window. */
    public void registerViewForTracking(InMobiNativeViewData viewData) {
        unTrackViews();
        tracked = viewData;
        for (View view : viewData.getClickableViews()) {
            // A click here only reports onAdClicked and opens no landing page, unlike InMobi,
            // which handles the click-through itself.
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        ViewGroup container = viewData.getContainerView();
        container.addOnAttachStateChangeListener(onAttach);
        // The impression fires as soon as the container is on a window, with no visibility check,
        // unlike InMobi, which counts impressions by viewability.
        if (container.isAttachedToWindow()) reportImpression();
    }

    private void reportImpression() {
        main.post(() -> {
            if (impressed || listener == null || tracked == null) return;
            impressed = true;
            listener.onAdImpression(this);
        });
    }

    public void unTrackViews() {
        if (tracked == null) return;
        for (View view : tracked.getClickableViews()) view.setOnClickListener(null);
        tracked.getContainerView().removeOnAttachStateChangeListener(onAttach);
        tracked = null;
    }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }
}
