// Stand-in for the Meta Audience Network SDK (ad services are not rebuilt): a native ad shown by its icon.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View container, ImageView icon, List<View> clickables) {
        icon.setImageDrawable(getPreloadedIconViewDrawable());
        register(container, clickables);
    }
}
