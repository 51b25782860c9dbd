// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk.models;

public enum ImpressionTrackingMethod { AD_VIEWABLE }
