// Stand-in for the InMobi SDK (com.inmobi.sdk): ad services are not rebuilt.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** A null error means success. */
    void onInitializationComplete(Error error);
}
