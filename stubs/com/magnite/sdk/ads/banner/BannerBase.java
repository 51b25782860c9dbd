// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner's view: its impression comes when it is attached to a window, its click when it is clicked. */
public class BannerBase extends FrameLayout {
    private final BannerListener listener;
    private boolean impressed;
    String errorMessage;

    BannerBase(Context context, int widthPx, int heightPx, BannerListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new LayoutParams(widthPx, heightPx));
        setOnClickListener(v -> post(() -> listener.onClick(this)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impressed) return;
        impressed = true;
        post(() -> listener.onImpression(this));
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
