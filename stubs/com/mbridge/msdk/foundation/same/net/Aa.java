// Stand-in for the Mintegral SDK: only the members the adapters call; no ad service is rebuilt.
package com.mbridge.msdk.foundation.same.net;

/** Keeps the mediation channel code the adapter registers (kept as given). */
public class Aa {
    public static String channelCode;

    static void b(String code) {
        channelCode = code;
        System.out.println("[mintegral sdk] channel code set");
    }
}
