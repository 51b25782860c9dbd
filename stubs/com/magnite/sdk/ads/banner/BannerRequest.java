// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.magnite.sdk.adsbase.model.AdPreferences;

/** One banner request: a blank placement id or bid payload is no fill; otherwise a creator of its view. */
public class BannerRequest {
    public interface Callback {
        void onFinished(BannerCreator creator, String error);
    }

    private final Context context;
    private BannerFormat format = BannerFormat.BANNER;
    private int widthDp = 320;
    private int heightDp = 50;
    private AdPreferences preferences = new AdPreferences();

    public BannerRequest(Context context) {
        this.context = context;
    }

    /**
     * The format only reaches the log line.
     */
    public BannerRequest setAdFormat(BannerFormat format) {
        this.format = format;
        return this;
    }

    public BannerRequest setAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        return this;
    }

    public BannerRequest setAdPreferences(AdPreferences preferences) {
        this.preferences = preferences;
        return this;
    }

    public void load(Callback callback, String adm) {
        String placementId = preferences.getPlacementId();
        System.out.println("[magnite sdk] banner load " + format + " " + widthDp + "x" + heightDp + " placement=" + placementId
            + " adm=" + (adm == null ? "none" : adm.length() + " chars"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) callback.onFinished(null, "No fill: no placement");
            else if (adm == null || adm.trim().isEmpty()) callback.onFinished(null, "No fill: empty bid response");
            else callback.onFinished((ctx, listener) -> {
                // Density comes from the request's context, not ctx: 320x50 dp at density 2.0
                // gives 640x100 px.
                float density = context.getResources().getDisplayMetrics().density;
                return new BannerBase(ctx, Math.round(widthDp * density), Math.round(heightDp * density), listener);
            }, null);
        });
    }

    /**
     * Without a payload, a load here always ends in no fill.
     */
    public void load(Callback callback) {
        load(callback, null);
    }
}
