/*
 * Wraps one Vungle rewarded ad behind the CloudX adapter interface, following the same load, show,
 * ready and destroy flow as the interstitial adapter. The callback object also carries the reward
 * state: onAdRewarded only sets a flag, and onAdEnd then sends onUserRewarded with the reward
 * given at construction, followed by onAdHidden. Because each load builds a new callback object,
 * the flag starts false for every loaded ad. destroy detaches that object and drops the ad and
 * listener references.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle

import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

internal class VungleRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger
) : CloudXRewardedAdapter {

    /**
     * Assigned only by load and cleared by destroy; while it is null, show reports not-ready and
     * isAdReady returns false.
     */
    private var rewardedAd: RewardedAd? = null

    override fun load(params: CloudXAdapterLoadParams) {

        // Check if Vungle SDK is initialized
        if (!VungleAds.isInitialized()) {
            val error = "Vungle SDK not initialized"
            logger.e(error)
            // Reported through the listener, not thrown; no ad is created and rewardedAd keeps its
            // earlier value.
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(error))
            return
        }

        // Null and empty placement IDs both end here with ADAPTER_INVALID_SERVER_EXTRAS, before
        // any Vungle ad object exists.
        val placementId = getVunglePlacementId(serverExtras).takeUnless { it.isNullOrEmpty() } ?: run {
            val error = "Vungle placement ID is null or empty"
            logger.e(error)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(error))
            return
        }

        logger.d("Loading rewarded ad for Vungle placement: $placementId")

        val ad = RewardedAd(context, placementId, AdConfig())
        // Stored before loading so that show and isAdReady query this instance.
        rewardedAd = ad
        // Attached before load so the load result is not missed; the new callback object also
        // starts with a fresh reward flag.
        ad.setAdListener(createAdListener(placementId, listener))
        ad.load(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {

        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Attempting to show rewarded ad for Vungle placement: $placementId")

        val ad = rewardedAd
        // A null ad and an ad that cannot play both fall to the not-ready error.
        if (ad?.canPlayAd() == true) {
            logger.d("Showing rewarded ad for Vungle placement: $placementId")
            ad.play(params.activity)
        } else {
            logger.w("Rewarded ad not ready to show for Vungle placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded or ready to play"
                )
            )
        }
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?.canPlayAd() == true
    }

    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying rewarded ad for Vungle placement: $placementId")

        // The callback object holds its own copy of the listener reference, so nulling the field
        // would not stop reward or hidden events; detaching it from the ad is what stops them.
        rewardedAd?.setAdListener(null)
        rewardedAd = null
        listener = null
    }

    private fun createAdListener(
        vunglePlacementId: String,
        listener: CloudXRewardedAdapterListener?
    ) = object : RewardedAdListener {

            // Never reset inside this object, but each load creates a new object, so a reward
            // earned on one ad cannot carry into the next.
            var hasGrantedReward = false

            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Rewarded ad loaded successfully for Vungle placement: $vunglePlacementId")
                listener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                logger.e("Rewarded ad failed to load for Vungle placement $vunglePlacementId with error: ${adError.errorMessage} (${adError.code})")
                listener?.onAdError(adError.convertToCloudXError())
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Rewarded ad started for Vungle placement: $vunglePlacementId")
                // No specific callback needed for CloudX
            }

            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Rewarded ad impression logged for Vungle placement: $vunglePlacementId")
                listener?.onAdDisplayed() // Ad is visible to user
                // Display is sent before impression, both driven by the single Vungle impression
                // callback.
                listener?.onAdImpression()
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                logger.e("Rewarded ad failed to play for Vungle placement $vunglePlacementId with error: ${adError.errorMessage} (${adError.code})")
                // Flagged as a render error so it is converted differently from a load failure.
                listener?.onAdError(adError.convertToCloudXError(isRenderError = true))
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Rewarded ad clicked for Vungle placement: $vunglePlacementId")
                listener?.onAdClicked()
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Rewarded ad left application for Vungle placement: $vunglePlacementId")
            }

            override fun onAdRewarded(baseAd: BaseAd) {
                logger.d("User rewarded for Vungle placement: $vunglePlacementId")
                // The reward is held back here and reported only when the ad ends, so the listener
                // sees it just before onAdHidden.
                hasGrantedReward = true
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Rewarded ad ended for Vungle placement: $vunglePlacementId")

                // Grant reward first if user completed the ad
                if (hasGrantedReward) {
                    listener?.onUserRewarded(reward)
                }

                // Then signal ad ended/hidden
                listener?.onAdHidden()
            }
        }
}
