/*
 * Adapts a Bigo rewarded video ad to the CloudX rewarded adapter contract. load checks SDK
 * readiness, the slot ID and the bid payload, then hands a built request and a load listener to
 * the injectable loadRewardVideoAd function. On success the load listener stores the ad and
 * attaches an interaction listener whose Bigo callbacks are forwarded to the CloudX listener; show
 * and isAdReady read that stored ad. destroy raises a flag that every Bigo callback checks first,
 * so late callbacks are dropped, and clears both the ad and the listener.
 */
package io.cloudx.adapter.bigo

import android.os.Bundle

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

/**
 * Bigo Ads CloudXRewardedAdapter implementation.
 *
 * The slot ID is read from the server extras (`placement_id`) and the bid payload is
 * supplied as [adm].
 *
 * Lifecycle: [load] → [CloudXRewardedAdapterListener.onAdLoaded] →
 * [show] → [CloudXRewardedAdapterListener.onAdDisplayed] → [CloudXRewardedAdapterListener.onAdHidden]
 *
 * Rewards: When Bigo reports the reward, [CloudXRewardedAdapterListener.onUserRewarded]
 * fires once with [reward]. If [shouldAlwaysRewardUser] is set in server extras, the reward is also
 * granted on close.
 */
class BigoRewardedAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private val sdkVersion: String,
    listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
    private val loadRewardVideoAd: (
        RewardVideoAdRequest,
        AdLoadListener<RewardVideoAd>,
        String
    ) -> Unit = { request, loadListener, ext ->
        RewardVideoAdLoader.Builder()
            .withAdLoadListener(loadListener)
            .withExt(ext)
            .build()
            .loadAd(request)
    },
) : CloudXRewardedAdapter() {

    // Mutable so destroy can drop it; volatile so that write is seen by whatever thread runs a
    // later Bigo callback.
    @Volatile
    private var listener: CloudXRewardedAdapterListener? = listener

    // Set only in onAdLoaded and cleared in destroy, so null means nothing loaded or already torn
    // down.
    @Volatile
    private var rewardVideoAd: RewardVideoAd? = null

    // Nothing in this class sets it back to false, so a destroyed adapter cannot be reloaded.
    @Volatile
    private var isDestroyed: Boolean = false

    // Checks run in order and the first failure reports one error and returns without a request;
    // for example, a missing placement_id yields ADAPTER_INVALID_SERVER_EXTRAS even when adm is
    // valid.
    override fun load(params: CloudXAdapterLoadParams) {
        if (!isBigoSdkInitialized(logger)) {
            val errorMessage = "Bigo Ads SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage)
            )
            return
        }

        val slotId = getBigoSlotId(serverExtras)
        // Both null and "" are rejected here.
        if (slotId.isNullOrEmpty()) {
            val errorMessage = "Bigo Ads slot ID (placement_id) is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        // An empty bid payload reuses the server-extras error code.
        if (adm.isEmpty()) {
            val errorMessage = "Bigo Ads bid payload (adm) is empty"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        logger.d("Loading rewarded ad for Bigo Ads slot: $slotId")

        val request = RewardVideoAdRequest.Builder()
            .withSlotId(slotId)
            .withBid(adm)
            .build()
        // The constructor default builds a RewardVideoAdLoader with this listener and ext string;
        // a replacement function receives the same three arguments.
        loadRewardVideoAd(request, createLoadListener(slotId), bigoMediationExt(sdkVersion))
    }

    // There is no isDestroyed check here, but destroy nulls rewardVideoAd, so a show after destroy
    // reports ADAPTER_AD_NOT_READY.
    override fun show(params: CloudXAdapterShowParams) {
        val slotId = getBigoSlotId(serverExtras)
        logger.d("Attempting to show rewarded ad for Bigo Ads slot: $slotId")

        // Reading the field once keeps the null check, the expiry check and the show on one
        // instance even if destroy clears the field meanwhile.
        val ad = rewardVideoAd
        if (ad == null) {
            val errorMessage = "Rewarded ad is not loaded"
            logger.w(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(errorMessage)
            )
            return
        }

        if (ad.isExpired) {
            val errorMessage = "Rewarded ad has expired"
            logger.w(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_EXPIRED.toCloudXError(errorMessage)
            )
            return
        }

        logger.d("Showing rewarded ad for Bigo Ads slot: $slotId")
        // Display, reward and close events arrive through the interaction listener attached in
        // onAdLoaded.
        ad.show(params.activity)
    }

    // False when nothing is loaded, after destroy, or once the ad has expired.
    override fun isAdReady(): Boolean {
        val ad = rewardVideoAd ?: return false
        return !isDestroyed && !ad.isExpired
    }

    // The flag is raised before teardown so any callback fired during it is ignored; the
    // interaction listener is detached before the ad is destroyed.
    override fun destroy() {
        logger.d("Destroying rewarded ad for Bigo Ads slot: ${getBigoSlotId(serverExtras)}")
        isDestroyed = true
        rewardVideoAd?.setAdInteractionListener(null)
        rewardVideoAd?.destroy()
        rewardVideoAd = null
        listener = null
    }

    private fun createLoadListener(slotId: String): AdLoadListener<RewardVideoAd> {
        return object : AdLoadListener<RewardVideoAd> {
            override fun onAdLoaded(ad: RewardVideoAd) {
                // A load that finishes after destroy is disposed of at once, never stored and
                // never reported.
                if (isDestroyed) {
                    ad.destroy()
                    return
                }
                val creativeId = ad.creativeId
                logger.d("Rewarded ad loaded for Bigo Ads slot: $slotId, creativeId: $creativeId")
                rewardVideoAd = ad
                // Attached before notifying onAdLoaded, so a show started from that callback
                // already has its events wired.
                ad.setAdInteractionListener(createInteractionListener(slotId))
                listener?.onAdLoaded(bigoCreativeIdExtras(creativeId))
            }

            override fun onError(error: AdError) {
                if (isDestroyed) return
                logger.e("Rewarded ad failed to load for Bigo Ads slot $slotId: ${error.code} ${error.message}")
                listener?.onAdError(error.toCloudXError())
            }
        }
    }

    private fun createInteractionListener(
        slotId: String
    ): RewardAdInteractionListener {
        return object : RewardAdInteractionListener {
            /**
             * One flag per loaded ad, shared by both reward paths.
             */
            @Volatile
            private var hasGrantedReward = false

            override fun onAdError(error: AdError) {
                if (isDestroyed) return
                logger.e("Rewarded ad error for Bigo Ads slot $slotId: ${error.code} ${error.message}")
                listener?.onAdError(error.toCloudXDisplayError())
            }

            /**
             * A Bigo impression is reported as both displayed and impression, in that order.
             */
            override fun onAdImpression() {
                if (isDestroyed) return
                logger.d("Rewarded ad displayed for Bigo Ads slot: $slotId")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                if (isDestroyed) return
                logger.d("Rewarded ad clicked for Bigo Ads slot: $slotId")
                listener?.onAdClicked()
            }

            /**
             * Only logged; display is signalled on impression instead.
             */
            override fun onAdOpened() {
                if (isDestroyed) return
                logger.d("Rewarded ad opened for Bigo Ads slot: $slotId")
            }

            override fun onAdRewarded() {
                if (isDestroyed) return
                logger.d("Rewarded ad earned reward for Bigo Ads slot: $slotId")
                grantReward()
            }

            override fun onAdClosed() {
                if (isDestroyed) return
                logger.d("Rewarded ad closed for Bigo Ads slot: $slotId")
                // Fallback: grant the reward on close when server extras ask for it.
                if (serverExtras.shouldAlwaysRewardUser()) {
                    grantReward()
                }
                // Sent after any fallback reward, so onUserRewarded reaches the listener before
                // onAdHidden.
                listener?.onAdHidden()
            }

            /**
             * If onAdRewarded fires and then onAdClosed with always-reward set, the first call
             * rewards and the second returns, so onUserRewarded is sent once.
             */
            private fun grantReward() {
                if (hasGrantedReward) return
                hasGrantedReward = true
                listener?.onUserRewarded(reward)
            }
        }
    }
}
