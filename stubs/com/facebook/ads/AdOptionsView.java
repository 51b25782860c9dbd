// Stand-in for the Meta Audience Network SDK (ad services are not rebuilt): the ad choices view.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A click on it is the user hiding the ad: the closed listener is told. */
public class AdOptionsView extends FrameLayout {
    public interface OnAdClosedListener {
        void onAdClosed();
    }

    private OnAdClosedListener closedListener;

    public AdOptionsView(Context context, NativeAdBase ad, ViewGroup layout) {
        super(context);
        setOnClickListener(v -> {
            if (closedListener != null) closedListener.onAdClosed();
        });
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) { this.closedListener = listener; }
}
