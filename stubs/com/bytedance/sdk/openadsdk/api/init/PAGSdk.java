// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api): only what the adapter calls; no ad service is rebuilt.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PAGSdk {
    private static volatile PAGConfig initConfig;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** A blank app id fails through the callback; any other succeeds. Both on the main looper. */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        System.out.println("[pangle sdk] init appId=" + config.appId + " debugLog=" + config.debugLog
            + " adxId=" + config.adxId + " supportMultiProcess=" + config.supportMultiProcess + " userData=" + config.userData);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.appId == null || config.appId.trim().isEmpty()) {
                initConfig = null;
                callback.fail(40000, "app id is blank");
            } else {
                initConfig = config;
                callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initConfig != null;
    }

    public static String getSDKVersion() {
        return "7.7.0.2";
    }

    /** The token is a JSON object built from the init config, the request and the device region; empty before init. */
    public static void getBiddingToken(Context context, PAGBiddingRequest request, BiddingTokenCallback callback) {
        PAGConfig config = initConfig;
        String region = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config == null) {
                callback.onBiddingTokenCollected("");
                return;
            }
            try {
                JSONObject token = new JSONObject()
                    .put("app_id", config.appId)
                    .put("adx_id", request.getAdxId())
                    .putOpt("slot_id", request.getSlotId())
                    .putOpt("banner_size", request.getBannerSize() == null ? null : request.getBannerSize().toString())
                    .putOpt("target_region", region.isEmpty() ? null : region);
                callback.onBiddingTokenCollected(token.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
