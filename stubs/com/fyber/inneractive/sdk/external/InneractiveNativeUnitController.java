// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.List;

/**
 * A native ad: its assets come from the bid payload, which must be a JSON object. Registered views report the
 * impression once the container is attached to a window, and a click when one of them is clicked.
 */
public class InneractiveNativeUnitController extends InneractiveUnitController {
    private InneractiveNativeAdEventsListener eventsListener;
    private JSONObject assets;
    private String creativeId;
    private boolean impressed;

    public void setEventsListener(InneractiveNativeAdEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    InneractiveErrorCode accept(String adm) {
        Object json;
        try {
            json = new JSONTokener(adm).nextValue();
        } catch (Exception e) {
            json = null;
        }
        if (!(json instanceof JSONObject)) return InneractiveErrorCode.NATIVE_AD_FAILED_TO_LOAD;
        assets = (JSONObject) json;
        creativeId = creativeIdOf(adm);
        return null;
    }

    private String asset(String key) {
        return assets == null || !assets.has(key) ? null : assets.optString(key);
    }

    public String getTitle() { return asset("title"); }

    public String getDescription() { return asset("body"); }

    public String getCallToAction() { return asset("cta"); }

    public String getAdvertiser() { return asset("advertiser"); }

    public String getIconUrl() { return asset("icon"); }

    public String getImageUrl() { return asset("image"); }

    public Double getRating() {
        return assets == null || !assets.has("rating") ? null : assets.optDouble("rating");
    }

    public void registerViewsForInteraction(ViewGroup container, List<View> clickableViews) {
        InneractiveAdManager.log("native views registered: " + clickableViews.size());
        Handler main = new Handler(Looper.getMainLooper());
        for (View view : clickableViews) {
            view.setOnClickListener(v -> main.post(() -> {
                if (eventsListener != null) eventsListener.onAdClicked(spot);
            }));
        }
        Runnable impression = () -> {
            if (impressed || eventsListener == null) return;
            impressed = true;
            eventsListener.onAdImpression(spot, new ImpressionData(creativeId));
        };
        if (container.isAttachedToWindow()) main.post(impression);
        else container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { main.post(impression); }

            @Override public void onViewDetachedFromWindow(View v) {}
        });
    }
}
