// Stand-in for the InMobi SDK (com.inmobi.media.ads.nativeAd): ad services are not rebuilt.
package com.inmobi.media.ads.nativeAd;

import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

/** The container of a native ad and the views in it that take clicks. */
public final class InMobiNativeViewData {
    private final ViewGroup containerView;
    private final List<View> clickableViews;

    private InMobiNativeViewData(ViewGroup containerView, List<View> clickableViews) {
        this.containerView = containerView;
        this.clickableViews = clickableViews;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public List<View> getClickableViews() {
        return clickableViews;
    }

    public static final class Builder {
        private final ViewGroup containerView;
        private final List<View> views = new ArrayList<>();

        public Builder(ViewGroup containerView) {
            this.containerView = containerView;
        }

        /**
         * Each setter only appends its view to one list, in call order with duplicates kept, so
         * the named role is lost; build copies that list.
         */
        public Builder setTitleView(View view) { views.add(view); return this; }
        public Builder setDescriptionView(View view) { views.add(view); return this; }
        public Builder setIconView(View view) { views.add(view); return this; }
        public Builder setCTAView(View view) { views.add(view); return this; }
        public Builder setRatingView(View view) { views.add(view); return this; }
        public Builder setAdvertiserView(View view) { views.add(view); return this; }
        public Builder setExtraViews(List<View> extraViews) { views.addAll(extraViews); return this; }

        public InMobiNativeViewData build() {
            return new InMobiNativeViewData(containerView, new ArrayList<>(views));
        }
    }
}
