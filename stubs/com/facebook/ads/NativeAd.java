// Stand-in for the Meta Audience Network SDK (ad services are not rebuilt): a native ad with a media view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private final NativeOptions options;

    public NativeAd(Context context, String placementId, NativeOptions options) {
        super(placementId);
        this.options = options;
    }

    public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }

    public void loadAd(LoadConfig config) {
        System.out.println("[meta sdk] native options disableFullScreen=" + options.disableFullScreen
            + " unMuteVolume=" + options.unMuteVolume + " hideMediaControls=" + options.hideMediaControls);
        load(config.listener, config.bid, config.preloadIcon);
    }

    public void registerViewForInteraction(View container, MediaView mediaView, ImageView icon, List<View> clickables) {
        mediaView.show(this);
        if (icon != null) icon.setImageDrawable(getPreloadedIconViewDrawable());
        register(container, clickables);
    }

    public static final class NativeOptions {
        public boolean disableFullScreen;
        public boolean unMuteVolume;
        public boolean hideMediaControls;

        public void setDisableFullScreen(boolean value) { disableFullScreen = value; }

        public void setUnMuteVolume(boolean value) { unMuteVolume = value; }

        public void setHideMediaControls(boolean value) { hideMediaControls = value; }
    }

    /** Changes itself and returns itself, so a caller may ignore what each call returns. */
    public static final class LoadConfigBuilder {
        private final LoadConfig config = new LoadConfig();

        public LoadConfigBuilder withAdListener(NativeAdListener listener) { config.listener = listener; return this; }

        /**
         * The flag is ignored here, unlike the Meta SDK, which uses it to choose which media to
         * cache.
         */
        public LoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) { return this; }

        /**
         * Only whether both sizes are positive is kept; the size itself is not used.
         */
        public LoadConfigBuilder withPreloadedIconView(int width, int height) { config.preloadIcon = width > 0 && height > 0; return this; }

        public LoadConfigBuilder withBid(String bid) { config.bid = bid; return this; }

        public LoadConfig build() { return config; }
    }

    public static final class LoadConfig {
        NativeAdListener listener;
        String bid;
        boolean preloadIcon;
    }
}
