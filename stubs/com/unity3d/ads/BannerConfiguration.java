// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public class BannerConfiguration {
    final LoadConfiguration load;
    final BannerSize size;
    final BannerShowListener showListener;

    private BannerConfiguration(LoadConfiguration load, BannerSize size, BannerShowListener showListener) {
        this.load = load;
        this.size = size;
        this.showListener = showListener;
    }

    public static class Builder {
        private final LoadConfiguration.Builder load;
        private final BannerSize size;
        private final BannerShowListener showListener;

        public Builder(String placementId, BannerSize size, BannerShowListener showListener) {
            this.load = new LoadConfiguration.Builder(placementId);
            this.size = size;
            this.showListener = showListener;
        }

        public Builder withAdMarkup(String adMarkup) { load.withAdMarkup(adMarkup); return this; }

        public Builder withMediationInfo(MediationInfo info) { return this; }

        public BannerConfiguration build() { return new BannerConfiguration(load.build(), size, showListener); }
    }
}
