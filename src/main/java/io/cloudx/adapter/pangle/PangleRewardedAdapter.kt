package io.cloudx.adapter.pangle

import android.os.Bundle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

/**
 * CloudX rewarded video ad adapter implementation for Pangle (ByteDance) SDK.
 *
 * Provides full-screen rewarded video advertisement display capabilities using
 * Pangle's PAGRewardedAd APIs.
 *
 * ## Features
 * - Full-screen rewarded video ad loading and display
 * - Always-reward support configured through serverExtras
 * - Thread requirements:
 *   - Loading: Background thread
 *   - Showing: Main thread
 * - ADM (Ad Markup) support for Programmatic Ads
 *
 * ## Placement ID
 * The Pangle placement ID is extracted from [serverExtras].
 *
 * @property adUnitId CloudX ad unit identifier
 * @property serverExtras Configuration data including Pangle placement ID
 * @property adm Ad Markup string
 * @property reward CloudX reward configuration
 * @property listener CloudX adapter listener for ad events
 * @property logger CloudX logger for debugging
 */
class PangleRewardedAdapter(
    private val adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    @Volatile private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger
) : CloudXRewardedAdapter() {

    /**
     * Set by the load callback and read by show and isAdReady on other threads. Non-null means a
     * loaded ad is held.
     */
    @Volatile
    private var rewardedAd: PAGRewardedAd? = null

    /**
     * Raised first in destroy, so a load finishing later neither stores the ad nor calls back.
     */
    @Volatile
    private var isDestroyed: Boolean = false

    override val loadThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    override val showThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.MAIN

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = serverExtras.getPanglePlacementId()

        // Empty IDs fail like missing ones. The listener gets an invalid-server-extras error and
        // no request is sent.
        if (placementId.isNullOrEmpty()) {
            logger.e("Pangle placement ID is null or empty for ad unit: $adUnitId")
            val message = "Pangle placement ID is null or empty for ad unit: $adUnitId"

            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(description = message)
            )

            return
        }

        logger.d("Loading rewarded ad for Pangle placement: $placementId (adUnit: $adUnitId)")

        // Set mediation user data
        PAGConfig.setUserData(pangleMediationUserData())

        val request = PAGRewardedRequest().apply {
          // The ad markup is passed with the request for programmatic ads.
          adString = adm
        }

        PAGRewardedAd.loadAd(placementId, request, createLoadListener(placementId))
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getPanglePlacementId()

        logger.d("Attempting to show rewarded ad for Pangle placement: $placementId")

        // Single read so a concurrent destroy cannot clear the field between the null check and
        // show.
        val ad = rewardedAd
        if (ad == null) {
            logger.w("Rewarded ad not ready to show for Pangle placement: $placementId")

            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    description = "Rewarded ad is not loaded or ready to play"
                )
            )

            return
        }

        // Register interaction listener
        ad.adInteractionListener = createInteractionListener(placementId)

        logger.d("Showing rewarded ad for Pangle placement: $placementId")
        ad.show(params.activity)
    }

    override fun isAdReady(): Boolean = rewardedAd != null

    override fun destroy() {
        logger.d("Destroying rewarded ad")
        // Raised before the ad and listener are released, so an in-flight onAdLoaded returns
        // early.
        isDestroyed = true
        rewardedAd?.adInteractionListener = null
        rewardedAd = null
        listener = null
    }

    /**
     * Creates a load listener for handling rewarded ad load callbacks.
     */
    private fun createLoadListener(placementId: String): PAGRewardedAdLoadListener {
        return object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(ad: PAGRewardedAd?) {
                // Ignore loads that complete after the adapter was destroyed
                if (isDestroyed) {
                    return
                }

                // A successful callback with no ad object is reported as no fill.
                if (ad == null) {
                    logger.e("Rewarded ad loaded but ad object is null for placement: $placementId")
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                            description = "Pangle returned null rewarded ad"
                        )
                    )
                    return
                }

                logger.d("Rewarded ad loaded for Pangle placement: $placementId")
                rewardedAd = ad
                listener?.onAdLoaded()
            }

            override fun onError(code: Int, message: String?) {
                logger.e("Rewarded ad failed to load for Pangle placement $placementId: code=$code, message=$message")
                // Errors after destroy are dropped only because the listener was nulled. This path
                // does not check isDestroyed.
                listener?.onAdError(code.toPangleCloudXError(message))
            }
        }
    }

    /**
     * Creates an interaction listener for handling rewarded ad lifecycle events.
     */
    private fun createInteractionListener(placementId: String?): PAGRewardedAdInteractionListener {
        return object : PAGRewardedAdInteractionListener {
            /**
             * Each show builds a new interaction listener, so every show starts with no reward
             * earned.
             */
            private var hasGrantedReward = false

            override fun onAdShowed() {
                logger.d("Rewarded ad showed for Pangle placement: $placementId")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                logger.d("Rewarded ad clicked for Pangle placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
                // Only records the reward. It is delivered when the ad is dismissed.
                logger.d("User earned reward for Pangle placement: $placementId")
                hasGrantedReward = true
            }

            override fun onUserEarnedRewardFail(code: Int, message: String?) {
                // A later verification failure clears an earlier success, so the last of the two
                // callbacks decides.
                logger.e("Reward verification failed for Pangle placement $placementId: code=$code, message=$message")
                hasGrantedReward = false
            }

            override fun onAdDismissed() {
                logger.d("Rewarded ad hidden for Pangle placement: $placementId")

                // Grant reward if user earned it, or if serverExtras request always rewarding
                if (hasGrantedReward || serverExtras.shouldAlwaysRewardUser()) {
                    // The constructor's reward is delivered, not the Pangle reward item, and
                    // always before onAdHidden. With always-reward set, the user is rewarded even
                    // when verification failed or no reward was earned.
                    listener?.onUserRewarded(reward)
                }

                listener?.onAdHidden()
            }
        }
    }
}
