// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();
    void onInitFail(String errorMessage);
}
