// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The assets come from the bid payload, a JSON object with title, body, call_to_action and icon (a URL). */
public class TaurusXNativeAds {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private String adUnitId;
    private volatile OnTaurusXNativeListener listener;
    private JSONObject assets;

    public TaurusXNativeAds(Context context) {}

    public void setChannel(String channel) { this.channel = channel; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setListener(OnTaurusXNativeListener listener) { this.listener = listener; }

    public void loadNativeFromBid(String bid) {
        TaurusXAdError checked = TaurusXAdError.checkLoad(adUnitId, bid);
        if (checked == null) {
            try {
                assets = new JSONObject(bid);
            } catch (JSONException e) {
                checked = new TaurusXAdError(TaurusXAdError.BAD_REQUEST, "bid payload is not a JSON object");
            }
        }
        TaurusXAdError error = checked;
        main.post(() -> {
            OnTaurusXNativeListener l = listener;
            if (l == null) return;
            if (error != null) l.onAdFailedToLoad(error); else l.onAdLoaded(this);
        });
    }

    public String getTitle() { return asset("title"); }

    public String getDesc() { return asset("body"); }

    public String getCallToAction() { return asset("call_to_action"); }

    public String getIconUrl() { return asset("icon"); }

    private String asset(String name) {
        return assets == null || !assets.has(name) ? null : assets.optString(name);
    }

    /** Reports the impression once the container is in a window, and a click on each clickable view. */
    public void registerViewForInteraction(ViewGroup container, ImageView icon, MediaView media, List<View> clickables) {
        for (View v : clickables) {
            v.setOnClickListener(x -> { OnTaurusXNativeListener l = listener; if (l != null) l.onClicked(); });
        }
        Runnable impression = () -> { OnTaurusXNativeListener l = listener; if (l != null) l.onImpression(); };
        if (container.isAttachedToWindow()) main.post(impression);
        else container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { container.removeOnAttachStateChangeListener(this); main.post(impression); }
            @Override public void onViewDetachedFromWindow(View v) {}
        });
    }

    public void destroy() {
        listener = null;
    }
}
