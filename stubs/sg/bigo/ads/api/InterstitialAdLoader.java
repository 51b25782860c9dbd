// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): loads an interstitial ad.
package sg.bigo.ads.api;

public final class InterstitialAdLoader {
    private final AdLoadListener<InterstitialAd> listener;

    private InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) {
        this.listener = listener;
    }

    /**
     * Makes the ad locally from the bid; the real SDK fetches it over the network.
     */
    public void loadAd(InterstitialAdRequest request) {
        Loads.load(request.slotId, request.bid, listener, () -> new InterstitialAd(Loads.creativeId(request.bid)));
    }

    public static final class Builder {
        private AdLoadListener<InterstitialAd> listener;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) { this.listener = listener; return this; }

        public Builder withExt(String ext) { return this; }

        public InterstitialAdLoader build() { return new InterstitialAdLoader(listener); }
    }
}
