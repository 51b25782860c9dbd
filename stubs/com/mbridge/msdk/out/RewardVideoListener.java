// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(MBridgeIds ids);
    void onVideoLoadSuccess(MBridgeIds ids);
    void onVideoLoadFail(MBridgeIds ids, String errorMessage);
    void onAdShow(MBridgeIds ids);
    void onShowFail(MBridgeIds ids, String errorMessage);
    void onVideoAdClicked(MBridgeIds ids);
    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
    void onVideoComplete(MBridgeIds ids);
    void onEndcardShow(MBridgeIds ids);
}
