// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.ads.banner;

public enum BannerFormat { BANNER, MREC }
