// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.mbbid.out;

public class BidConstants {
    public static final String BID_FILTER_KEY_AD_TYPE = "ad_type";
    public static final String BID_FILTER_VALUE_AD_TYPE_BANNER = "banner";
    public static final String BID_FILTER_VALUE_AD_TYPE_INTERSTITIAL_VIDEO = "interstitial_video";
    public static final String BID_FILTER_VALUE_AD_TYPE_REWARD_VIDEO = "reward_video";
    public static final String BID_FILTER_VALUE_AD_TYPE_NATIVE = "native";
    public static final String BID_FILTER_VALUE_AD_TYPE_SPLASH = "splash";
}
