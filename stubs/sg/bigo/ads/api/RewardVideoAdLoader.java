// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): loads a reward video ad.
package sg.bigo.ads.api;

public final class RewardVideoAdLoader {
    private final AdLoadListener<RewardVideoAd> listener;

    private RewardVideoAdLoader(AdLoadListener<RewardVideoAd> listener) {
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdRequest request) {
        Loads.load(request.slotId, request.bid, listener, () -> new RewardVideoAd(Loads.creativeId(request.bid)));
    }

    public static final class Builder {
        private AdLoadListener<RewardVideoAd> listener;

        public Builder withAdLoadListener(AdLoadListener<RewardVideoAd> listener) { this.listener = listener; return this; }

        public Builder withExt(String ext) { return this; }

        public RewardVideoAdLoader build() { return new RewardVideoAdLoader(listener); }
    }
}
