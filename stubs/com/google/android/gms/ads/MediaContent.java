// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a native ad's media.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
    boolean hasVideoContent();
    float getDuration();
}
