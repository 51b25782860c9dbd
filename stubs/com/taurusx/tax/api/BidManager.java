// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class BidManager {
    private static final BidManager INSTANCE = new BidManager();

    public interface TokenCallback {
        void onToken(String token);
    }

    public static BidManager getInstance() {
        return INSTANCE;
    }

    /** The token is a JSON object of the app id init was given and the placement; null before init. */
    public void getToken(String placementId, TokenCallback callback) {
        String appId = TaurusXAds.appId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null) {
                callback.onToken(null);
                return;
            }
            try {
                callback.onToken(new JSONObject().put("app_id", appId).put("placement_id", placementId)
                    .put("channel", TaurusXAds.channel).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
