// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, UNSPECIFIED }
