// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.ads.banner;

import android.content.Context;
import android.view.View;

/** Makes the view of a loaded banner. */
public interface BannerCreator {
    View create(Context context, BannerListener listener);
}
