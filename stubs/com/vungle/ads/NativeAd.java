// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.vungle.ads.internal.ui.view.MediaView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** A native ad: its assets come from the bid payload, a JSON object. */
public class NativeAd extends BaseAd {
    private JSONObject assets = new JSONObject();
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public NativeAdListener getAdListener() {
        return (NativeAdListener) listener;
    }

    public void setAdListener(NativeAdListener adListener) {
        listener = adListener;
    }

    @Override
    VungleError accept(String adm) {
        try {
            assets = new JSONObject(adm);
            return null;
        } catch (JSONException e) {
            return new VungleError(VungleError.NATIVE_ASSET_ERROR, "Bid payload is not a native ad: " + e.getMessage());
        }
    }

    public String getAdTitle() {
        return assets.optString("title", null);
    }

    public String getAdBodyText() {
        return assets.optString("body", null);
    }

    public String getAdCallToActionText() {
        return assets.optString("cta", null);
    }

    public String getAdSponsoredText() {
        return assets.optString("advertiser", null);
    }

    /** The icon's URL, empty when the payload has none. */
    public String getAppIcon() {
        return assets.optString("icon");
    }

    public float getMediaAspectRatio() {
        return (float) assets.optDouble("aspect_ratio", 0);
    }

    /** A click on any of clickableViews is reported; the impression comes once the frame is on screen. */
    public void registerViewForInteraction(FrameLayout frame, MediaView mediaView, ImageView icon, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> emit(l -> l.onAdClicked(this)));
            registered.add(view);
        }
        if (frame.isAttachedToWindow()) {
            emit(l -> l.onAdImpression(this));
        } else {
            frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    emit(l -> l.onAdImpression(NativeAd.this));
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public void unregisterView() {
        for (View view : registered) view.setOnClickListener(null);
        registered.clear();
    }
}
