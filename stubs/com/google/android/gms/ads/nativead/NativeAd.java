// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a native ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandIn;
import java.util.Collections;
import java.util.List;

/**
 * A native ad. Its assets would come from the ad service; the only input a load has here is the ad
 * unit id, which is the headline. It reports its impression and clicks through the loader's AdListener.
 */
public class NativeAd {
    private final String adUnitId;
    private final AdListener listener;
    private final ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed, destroyed;

    public NativeAd(String adUnitId, AdListener listener, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.responseInfo = responseInfo;
    }

    public String getHeadline() { return adUnitId; }

    public String getAdvertiser() { return null; }

    public String getBody() { return null; }

    public String getCallToAction() { return null; }

    public Double getStarRating() { return null; }

    public Image getIcon() { return null; }

    public List<Image> getImages() { return Collections.emptyList(); }

    public MediaContent getMediaContent() { return null; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    public void destroy() { destroyed = true; }

    void recordImpression() {
        if (impressed || destroyed) return;
        impressed = true;
        StandIn.post(() -> { if (!destroyed) listener.onAdImpression(); });
    }

    void recordClick() {
        if (!destroyed) StandIn.post(listener::onAdClicked);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
