/*
 * Loads a MobileFuse rewarded ad from a bid token and relays its SDK callbacks to the CloudX
 * rewarded listener. load reads the placement from server extras, resets the reward flag, creates
 * the ad, attaches an anonymous listener and then starts the load. show and isAdReady both ask the
 * SDK whether the ad is loaded, and destroy detaches everything. The earned-reward callback and
 * the close callback share the hasGrantedReward flag, so load has to run before show.
 */
package io.cloudx.adapter.mobilefuse

import android.content.Context
import android.os.Bundle

import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseRewardedAd

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * Rewarded adapter for MobileFuse.
 *
 * [MobileFuseRewardedAd.Listener.onUserEarnedReward] only arms the [hasGrantedReward] flag;
 * the reward is granted on [MobileFuseRewardedAd.Listener.onAdClosed] when that flag is set
 * or when [shouldAlwaysRewardUser] is enabled in the server extras.
 */
internal class MobileFuseRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger
) : CloudXRewardedAdapter() {

    /**
     * Set by load and cleared by destroy; a null value makes isAdReady return false and makes show
     * report not ready.
     */
    private var rewardedAd: MobileFuseRewardedAd? = null
    private var hasGrantedReward = false

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = serverExtras.getMobileFusePlacementId()

        // A missing or empty placement ends the load with an invalid-server-extras error, and no
        // ad is created or replaced.
        if (placementId.isNullOrEmpty()) {
            val details = "MobileFuse placement ID is null or empty"
            logger.e(details)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(details))
            return
        }
        // Reset on each load so that a reward earned on an earlier ad cannot be paid on a later
        // close.
        hasGrantedReward = false

        logger.d("Loading rewarded ad for MobileFuse placement: $placementId")

        val ad = MobileFuseRewardedAd(context, placementId)
        rewardedAd = ad

        // The listener is attached before the load begins, so callbacks raised by the load already
        // have a receiver.
        ad.setListener(object : MobileFuseRewardedAd.Listener {
            override fun onAdLoaded() {
                logger.d("Rewarded loaded for MobileFuse placement: $placementId")
                listener?.onAdLoaded()
            }

            override fun onAdNotFilled() {
                logger.d("Rewarded not filled for MobileFuse placement: $placementId")
                listener?.onAdError(CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError("MobileFuse rewarded not filled"))
            }

            // Rendering is reported as both a display and an impression, in that order.
            override fun onAdRendered() {
                logger.d("Rewarded rendered for MobileFuse placement: $placementId")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                logger.d("Rewarded clicked for MobileFuse placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onUserEarnedReward() {
                logger.d("Rewarded user earned reward for MobileFuse placement: $placementId (deferred)")
                hasGrantedReward = true
            }

            // Expiry is only logged; no listener event is sent.
            override fun onAdExpired() {
                logger.d("Rewarded expired for MobileFuse placement: $placementId")
            }

            override fun onAdClosed() {
                logger.d("Rewarded closed for MobileFuse placement: $placementId")
                // With no earned-reward callback and the extra unset, only onAdHidden fires; with
                // either one, onUserRewarded fires first and onAdHidden follows.
                if (hasGrantedReward || serverExtras.shouldAlwaysRewardUser()) {
                    listener?.onUserRewarded(reward)
                }
                listener?.onAdHidden()
            }

            override fun onAdError(error: AdError) {
                logger.e("Rewarded error for MobileFuse placement $placementId: ${error.name}")
                listener?.onAdError(error.toCloudXError())
            }
        })

        // The ad markup is used as the MobileFuse bidding token.
        ad.loadAdFromBiddingToken(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getMobileFusePlacementId()
        // A null ad counts the same as an unloaded one and leads to the not-ready error.
        if (rewardedAd?._isLoaded() == true) {
            logger.d("Showing rewarded ad for MobileFuse placement: $placementId")
            rewardedAd?.showAd()
        } else {
            logger.w("Rewarded ad not ready to show for MobileFuse placement: $placementId")
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad is not loaded"))
        }
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?._isLoaded() ?: false
    }

    override fun destroy() {
        val placementId = serverExtras.getMobileFusePlacementId()
        logger.d("Destroying rewarded ad for MobileFuse placement: $placementId")
        // The SDK listener is detached and the adapter listener is nulled, so any late callback
        // becomes a no-op.
        rewardedAd?.setListener(null)
        rewardedAd = null
        listener = null
    }
}
