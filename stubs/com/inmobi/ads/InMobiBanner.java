// Stand-in for the InMobi SDK (com.inmobi.ads): a real View showing the bid payload; ad services are not rebuilt.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType { ANIMATION_OFF }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final long placementId;
    private Map<String, String> extras;
    private AnimationType animationType;
    private boolean autoRefresh = true;
    private BannerAdEventListener listener;
    private boolean loaded;
    private boolean impressed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClicked(this, new HashMap<>());
        });
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * Only stored, so no refresh ever happens here, while the InMobi SDK reloads a banner on a
     * timer while auto refresh is on.
     */
    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load(byte[] payload) {
        main.post(() -> {
            if (listener == null) return;
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId, payload);
            if (failure != null) {
                listener.onAdLoadFailed(this, failure);
                return;
            }
            removeAllViews();
            // The payload bytes are shown as plain text, while the InMobi SDK renders the ad
            // creative.
            TextView content = new TextView(getContext());
            content.setText(new String(payload, StandardCharsets.UTF_8));
            addView(content);
            loaded = true;
            impressed = false;
            AdMetaInfo info = AdMetaInfo.of(payload);
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    /** One impression per loaded ad, once it is on a window. */
    private void reportImpression() {
        main.post(() -> {
            if (!loaded || impressed || listener == null) return;
            impressed = true;
            listener.onAdImpression(this);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
        main.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
