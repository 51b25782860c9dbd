// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int requestId);
    void onLoadFailed(MBridgeIds ids, String errorMessage, int requestId);
    void isSupportZoomOut(MBridgeIds ids, boolean isSupportZoomOut);
}
