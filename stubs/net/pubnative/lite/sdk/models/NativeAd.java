// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import net.pubnative.lite.sdk.HyBid;
import org.json.JSONObject;

/** The assets of a JSON bid payload: title, body, callToAction, icon, image, rating. */
public class NativeAd {
    public interface Listener {
        void onAdImpression(NativeAd ad, View view);
        void onAdClick(NativeAd ad, View view);
    }

    private final JSONObject assets;
    private View clickable;

    public NativeAd(JSONObject assets) { this.assets = assets; }

    public String getTitle() { return assets.optString("title", null); }

    public String getDescription() { return assets.optString("body", null); }

    public String getCallToActionText() { return assets.optString("callToAction", null); }

    public String getIconUrl() { return assets.optString("icon", null); }

    public String getBannerUrl() { return assets.optString("image", null); }

    /** Media are not fetched here. */
    public Bitmap getIconBitmap() { return null; }

    public Bitmap getBannerBitmap() { return null; }

    public int getRating() { return assets.optInt("rating", 0); }

    public View getContentInfo(Context context) {
        TextView info = new TextView(context);
        info.setText("i");
        return info;
    }

    /** The impression comes at once; the click when the clickable view is clicked. */
    public void startTracking(View container, View clickable, Listener listener) {
        this.clickable = clickable;
        clickable.setOnClickListener(v -> listener.onAdClick(this, v));
        HyBid.post(() -> listener.onAdImpression(this, container));
    }

    public void stopTracking() {
        if (clickable != null) clickable.setOnClickListener(null);
    }
}
