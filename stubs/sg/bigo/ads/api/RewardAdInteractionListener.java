// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): the rewarded ad's callbacks.
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
