// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): a reward video ad request.
package sg.bigo.ads.api;

public final class RewardVideoAdRequest {
    final String slotId;
    final String bid;

    private RewardVideoAdRequest(String slotId, String bid) {
        this.slotId = slotId;
        this.bid = bid;
    }

    public static final class Builder {
        private String slotId;
        private String bid;

        public Builder withSlotId(String slotId) { this.slotId = slotId; return this; }

        public Builder withBid(String bid) { this.bid = bid; return this; }

        public RewardVideoAdRequest build() { return new RewardVideoAdRequest(slotId, bid); }
    }
}
