// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): a banner, a real View.
package sg.bigo.ads.api;

import android.content.Context;
import android.view.View;

/** Its impression comes when the view is first attached to a window, its click when the view is clicked. */
public class BannerAd {
    private final String creativeId;
    private final View view;
    private volatile AdInteractionListener listener;
    private boolean impressed;

    BannerAd(Context context, AdSize size, String creativeId) {
        this.creativeId = creativeId;
        float density = context.getResources().getDisplayMetrics().density;
        view = new View(context);
        view.setMinimumWidth((int) (size.width * density));
        view.setMinimumHeight((int) (size.height * density));
        view.setOnClickListener(v -> {
            AdInteractionListener l = listener;
            if (l != null) l.onAdClicked();
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                AdInteractionListener l = listener;
                if (l != null && !impressed) {
                    impressed = true;
                    l.onAdImpression();
                }
            }

            @Override public void onViewDetachedFromWindow(View v) {}
        });
    }

    public String getCreativeId() { return creativeId; }

    public View adView() { return view; }

    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public void destroy() {
        listener = null;
        view.setOnClickListener(null);
    }
}
