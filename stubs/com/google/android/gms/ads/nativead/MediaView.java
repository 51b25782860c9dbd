// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the view that plays a native ad's media.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }
}
