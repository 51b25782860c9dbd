// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.out;

public interface BannerAdListener {
    void onLoadSuccessed(MBridgeIds ids);
    void onLoadFailed(MBridgeIds ids, String errorMessage);
    void onLogImpression(MBridgeIds ids);
    void onClick(MBridgeIds ids);
    void onLeaveApp(MBridgeIds ids);
    void showFullScreen(MBridgeIds ids);
    void closeFullScreen(MBridgeIds ids);
    void onCloseBanner(MBridgeIds ids);
}
