// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): loads a banner ad.
package sg.bigo.ads.api;

import sg.bigo.ads.BigoAdSdk;

public final class BannerAdLoader {
    private final AdLoadListener<BannerAd> listener;

    private BannerAdLoader(AdLoadListener<BannerAd> listener) {
        this.listener = listener;
    }

    /**
     * Makes the banner locally from the bid; the real SDK fetches the ad over the network.
     */
    public void loadAd(BannerAdRequest request) {
        Loads.load(request.slotId, request.bid, listener,
            () -> new BannerAd(BigoAdSdk.context, request.size, Loads.creativeId(request.bid)));
    }

    public static final class Builder {
        private AdLoadListener<BannerAd> listener;

        public Builder withAdLoadListener(AdLoadListener<BannerAd> listener) { this.listener = listener; return this; }

        public Builder withExt(String ext) { return this; }

        public BannerAdLoader build() { return new BannerAdLoader(listener); }
    }
}
