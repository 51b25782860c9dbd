// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.Map;

public class BidManager {
    /** A buyer token built from the app id the init was given and the filtered ad type; null before init. */
    public static String getBuyerUid(Context context, Map<String, String> filter) {
        String appId = MBridgeSDKFactory.getMBridgeSDK().getAppId();
        if (appId == null) return null;
        return "mbuid." + appId + "." + context.getPackageName() + "." + filter.get(BidConstants.BID_FILTER_KEY_AD_TYPE);
    }
}
