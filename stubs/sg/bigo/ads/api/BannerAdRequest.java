// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): a banner ad request.
package sg.bigo.ads.api;

public final class BannerAdRequest {
    final String slotId;
    final String bid;
    final AdSize size;

    private BannerAdRequest(String slotId, String bid, AdSize size) {
        this.slotId = slotId;
        this.bid = bid;
        this.size = size;
    }

    public static final class Builder {
        private String slotId;
        private String bid;
        private AdSize size = AdSize.BANNER;

        public Builder withSlotId(String slotId) { this.slotId = slotId; return this; }

        public Builder withAdSizes(AdSize... sizes) { if (sizes.length > 0) size = sizes[0]; return this; }

        public Builder withBid(String bid) { this.bid = bid; return this; }

        public BannerAdRequest build() { return new BannerAdRequest(slotId, bid, size); }
    }
}
