// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): a rewarded fullscreen ad.
package sg.bigo.ads.api;

public class RewardVideoAd extends InterstitialAd {
    public RewardVideoAd(String creativeId) {
        super(creativeId);
    }

    public void setAdInteractionListener(RewardAdInteractionListener listener) { super.setAdInteractionListener(listener); }
}
