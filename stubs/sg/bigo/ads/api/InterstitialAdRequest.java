// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): an interstitial ad request.
package sg.bigo.ads.api;

public final class InterstitialAdRequest {
    final String slotId;
    final String bid;

    private InterstitialAdRequest(String slotId, String bid) {
        this.slotId = slotId;
        this.bid = bid;
    }

    public static final class Builder {
        private String slotId;
        private String bid;

        public Builder withSlotId(String slotId) { this.slotId = slotId; return this; }

        public Builder withBid(String bid) { this.bid = bid; return this; }

        public InterstitialAdRequest build() { return new InterstitialAdRequest(slotId, bid); }
    }
}
