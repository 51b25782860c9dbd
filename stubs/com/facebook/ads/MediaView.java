// Stand-in for the Meta Audience Network SDK (ad services are not rebuilt): shows a native ad's main image.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    private MediaViewListener listener;
    private NativeAdBase ad;

    public MediaView(Context context) {
        super(context);
    }

    public void setListener(MediaViewListener listener) { this.listener = listener; }

    /** True when the registered ad's payload has a video. */
    public boolean isVideoContent() { return ad != null && ad.asset("video") != null; }

    /** The registered ad's video length in milliseconds (payload "duration"), 0 without one. */
    public int getVideoDuration() { return ad == null ? 0 : ad.assets.optInt("duration", 0); }

    void show(NativeAdBase ad) {
        this.ad = ad;
        removeAllViews();
        ImageView image = new ImageView(getContext());
        image.setImageDrawable(NativeAdBase.fileDrawable(ad.asset("image")));
        addView(image);
    }
}
