// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taurusx.tax.core.AdSize;

/** The banner is a real View: shown when attached to a window, clicked when clicked. */
public class TaurusXBannerAds {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private boolean autoRefresh;
    private String adUnitId;
    private AdSize adSize = AdSize.Banner_320_50;
    private volatile OnTaurusXBannerListener listener;
    private View adView;

    public TaurusXBannerAds(Context context) { this.context = context; }

    public void setChannel(String channel) { this.channel = channel; }

    public void setAutoRefresh(boolean autoRefresh) { this.autoRefresh = autoRefresh; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setListener(OnTaurusXBannerListener listener) { this.listener = listener; }

    public void loadBannerFromBid(String bid) {
        TaurusXAdError error = TaurusXAdError.checkLoad(adUnitId, bid);
        main.post(() -> {
            OnTaurusXBannerListener l = listener;
            if (error == null) adView = new BannerView();
            if (l == null) return;
            if (error != null) l.onAdFailedToLoad(error); else l.onAdLoaded();
        });
    }

    public View getAdView() { return adView; }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    private class BannerView extends View {
        BannerView() {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (adSize.width * density));
            setMinimumHeight((int) (adSize.height * density));
            setOnClickListener(v -> { OnTaurusXBannerListener l = listener; if (l != null) l.onAdClicked(); });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            OnTaurusXBannerListener l = listener;
            if (l != null) l.onAdShown();
        }
    }
}
