// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk;

public enum AdError {
    /** A load on an ad that has already loaded. */
    AD_ALREADY_LOADED,
    /** A bid token the SDK cannot serve from. */
    AD_LOAD_ERROR,
    /** A show on an ad that has already been shown. */
    AD_ALREADY_RENDERED,
    /** A failure while the ad is on screen. */
    AD_RUNTIME_ERROR,
}
