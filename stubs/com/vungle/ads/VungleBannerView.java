// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** A banner: its impression comes when it is attached to a window, its click when it is clicked. */
public class VungleBannerView extends RelativeLayout {
    private final BaseAd ad;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BaseAd(context, placementId);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setOnClickListener(v -> ad.emit(l -> l.onAdClicked(ad)));
    }

    public BannerAdListener getAdListener() {
        return (BannerAdListener) ad.listener;
    }

    public void setAdListener(BannerAdListener adListener) {
        ad.listener = adListener;
    }

    public void setAdapterAdFormat(String adapterAdFormat) {
        ad.setAdapterAdFormat(adapterAdFormat);
    }

    public void load(String adm) {
        ad.load(adm);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad.canPlayAd()) ad.show(false);
    }

    /** Ends the banner: it leaves its parent and reports nothing more. */
    public void finishAd() {
        ad.listener = null;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
