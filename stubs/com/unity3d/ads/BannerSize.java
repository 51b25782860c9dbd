// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public class BannerSize {
    final int width, height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
