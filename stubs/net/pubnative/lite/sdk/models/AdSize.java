// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk.models;

public enum AdSize { SIZE_320x50, SIZE_300x250 }
