// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK object: one init at a time, completed on the main looper. */
public class MBridgeSDK {
    public enum PLUGIN_LOAD_STATUS { INITIAL, INITIALIZING, COMPLETED }

    /** What the SDK was told about privacy (null: never told; consent -1: the SDK decides). */
    public static Integer consentStatus;
    public static Boolean doNotTrackStatus;

    // True only while an init runs; read by reflection, like sdkInited.
    private volatile boolean isInitStarted;
    private final AtomicBoolean sdkInited = new AtomicBoolean(false);
    private volatile PLUGIN_LOAD_STATUS status = PLUGIN_LOAD_STATUS.INITIAL;
    private volatile String appId;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        String id = config.get("appId");
        String key = config.get("appKey");
        isInitStarted = true;
        status = PLUGIN_LOAD_STATUS.INITIALIZING;
        System.out.println("[mintegral sdk] init appId=" + id + " debug=" + MBridgeConstans.DEBUG);
        new Handler(Looper.getMainLooper()).post(() -> {
            isInitStarted = false;
            if (isBlank(id) || isBlank(key)) {
                status = PLUGIN_LOAD_STATUS.INITIAL;
                listener.onInitFail("EXCEPTION_APP_ID_EMPTY");
                return;
            }
            appId = id;
            sdkInited.set(true);
            status = PLUGIN_LOAD_STATUS.COMPLETED;
            listener.onInitSuccess();
        });
    }

    public PLUGIN_LOAD_STATUS getStatus() {
        return status;
    }

    /** The app id of a completed init, else null. */
    public String getAppId() {
        return status == PLUGIN_LOAD_STATUS.COMPLETED ? appId : null;
    }

    public void setConsentStatus(Context context, int consent) {
        consentStatus = consent;
        System.out.println("[mintegral sdk] consent status " + consent);
    }

    public void setConsentStatus(Context context) {
        consentStatus = -1;
        System.out.println("[mintegral sdk] consent status not given; the SDK decides");
    }

    public void setDoNotTrackStatus(Context context, boolean doNotTrack) {
        doNotTrackStatus = doNotTrack;
        System.out.println("[mintegral sdk] do not track " + doNotTrack);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
