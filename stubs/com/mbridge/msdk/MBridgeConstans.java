// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk;

public class MBridgeConstans {
    /** Test mode as the adapter sets it; init prints it. */
    public static boolean DEBUG = false;
}
