// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

public class MBridgeSDKFactory {
    /** The process-wide SDK object, made on first use (a test may set it back to null). */
    public static MBridgeSDK sdk;

    public static synchronized MBridgeSDK getMBridgeSDK() {
        if (sdk == null) sdk = new MBridgeSDK();
        return sdk;
    }
}
