/*
 * Wraps a Moloco rewarded interstitial in CloudX's rewarded adapter contract. load checks that the
 * Moloco SDK is initialized and that server extras hold a placement ID. It then asks Moloco to
 * create the ad asynchronously and loads the bid markup into it, using one inner listener that
 * handles both load and show events. show passes Moloco that same listener instance, so the reward
 * flag recorded during playback is read when the ad is hidden. destroy releases the ad and clears
 * all three references, and the create callback checks the cleared listener to discard an ad that
 * arrives late.
 */
package io.cloudx.adapter.moloco

import android.content.Context
import android.os.Bundle

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * CloudX rewarded ad adapter that delegates to the Moloco SDK for rewarded advertisements.
 */
class MolocoRewardedAdapter(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER", "RedundantSuppression") private val adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

    /**
     * Set only in the create callback, when creation succeeded and the CloudX listener is still
     * present; cleared by destroy. Both show and isAdReady read it.
     */
    private var rewardedAd: RewardedInterstitialAd? = null
    /**
     * Same object that is passed to load as the AdLoad.Listener; it is kept so that show hands
     * Moloco the listener whose reward flag belongs to this load.
     */
    private var showListener: RewardedAdListener? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Returns before any Moloco call, leaving rewardedAd null, so isAdReady keeps reporting
        // false.
        if (!Moloco.isInitialized()) {
            val message = "Moloco SDK not initialized"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message)
            )
            return
        }

        // Read from the "placement_id" key of the server extras; both null and "" are rejected
        // just below.
        val placementId = serverExtras.getMolocoPlacementId()

        if (placementId.isNullOrEmpty()) {
            val message = "Moloco placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message)
            )
            return
        }

        logger.d("Loading rewarded ad for Moloco placement: $placementId")

        // The callback runs asynchronously, so destroy may run before it; the three branches cover
        // failure, a late arrival after destroy, and normal success.
        Moloco.createRewardedInterstitial(placementId, null) { rewardedInterstitial, error ->
            if (rewardedInterstitial == null) {
                // Moloco's create error is mapped through the AdCreateError conversion; if Moloco
                // supplies neither an ad nor an error, a generic internal error is reported
                // instead.
                val cloudXError = error?.toCloudXError()
                    ?: CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Moloco failed to create rewarded"
                    )
                logger.e("Rewarded ad create failed for Moloco placement $placementId: ${cloudXError.message}")
                listener?.onAdError(cloudXError)
            } else if (listener == null) {
                // destroy() ran while the ad was being created, so it is released unused.
                rewardedInterstitial.destroy()
            } else {
                // Both fields are assigned before load starts, so they are already set when
                // onAdLoadSuccess reaches CloudX and the caller moves on to show.
                rewardedAd = rewardedInterstitial
                val adListener = RewardedAdListener(placementId)
                showListener = adListener
                rewardedInterstitial.load(adm, adListener)
            }
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        // Used here only for logging, and it may be null.
        val placementId = serverExtras.getMolocoPlacementId()
        logger.d("Attempting to show rewarded ad for Moloco placement: $placementId")

        // The fields are copied into locals so that smart casts hold across the null checks and
        // the show call.
        val currentRewardedAd = rewardedAd
        val currentShowListener = showListener

        // All three must hold: the ad was created, Moloco reports it loaded, and the listener was
        // kept. Otherwise ADAPTER_AD_NOT_READY is reported and Moloco is not called.
        if (currentRewardedAd != null && currentRewardedAd.isLoaded()
            && currentShowListener != null) {
            logger.d("Showing rewarded ad for Moloco placement: $placementId")
            currentRewardedAd.show(currentShowListener)
        } else {
            logger.w("Rewarded ad not ready to show for Moloco placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded or ready to play"
                )
            )
        }
    }

    /**
     * False before creation completes, while Moloco is still loading, and after destroy.
     */
    override fun isAdReady(): Boolean = rewardedAd?.isLoaded() ?: false

    override fun destroy() {
        val placementId = serverExtras.getMolocoPlacementId()
        logger.d("Destroying rewarded ad for Moloco placement: $placementId")

        // Clearing listener as well makes a pending create callback destroy its ad. It also turns
        // later RewardedAdListener callbacks into no-ops, since each one goes through listener?.
        rewardedAd?.destroy()
        rewardedAd = null
        showListener = null
        listener = null
    }

    /**
     * Listener for rewarded ad events from the Moloco SDK.
     */
    private inner class RewardedAdListener(
        private val placementId: String,
    ) : AdLoad.Listener, RewardedInterstitialAdShowListener {

        /**
         * Set by onUserRewarded and read in onAdHidden; there is one flag per listener, and a new
         * listener is made for each successful create.
         */
        private var hasGrantedReward = false

        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            logger.d("Rewarded ad loaded for Moloco placement: $placementId")
            listener?.onAdLoaded()
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            logger.e("Rewarded ad load failed for Moloco placement $placementId: ${molocoAdError.description}")
            listener?.onAdError(molocoAdError.toCloudXError())
        }

        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            logger.d("Rewarded ad displayed for Moloco placement: $placementId")
            // A single Moloco show success is reported to CloudX as both a display and an
            // impression, in that order.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            logger.e("Rewarded ad show failed for Moloco placement $placementId: ${molocoAdError.description}")
            // Passing true makes AD_SHOW_ERROR_NOT_LOADED map to ADAPTER_AD_NOT_READY instead of
            // ADAPTER_INVALID_LOAD_STATE.
            listener?.onAdError(molocoAdError.toCloudXError(isAdPresentError = true))
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            logger.d("Rewarded ad clicked for Moloco placement: $placementId")
            listener?.onAdClicked()
        }

        @Deprecated("Mirror of partner SDK's deprecated callback; keep until partner removes it.")
        override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
            logger.d("Rewarded video started for Moloco placement: $placementId")
        }

        @Deprecated("Mirror of partner SDK's deprecated callback; keep until partner removes it.")
        override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
            logger.d("Rewarded video completed for Moloco placement: $placementId")
        }

        override fun onUserRewarded(molocoAd: MolocoAd) {
            logger.d("Rewarded video granted reward for Moloco placement: $placementId")
            // Only records the grant; the CloudX reward is delivered when the ad is hidden.
            hasGrantedReward = true
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            // For example, if the user closes early and no onUserRewarded arrives, but the extras
            // hold shouldAlwaysRewardUser=true, onUserRewarded is still sent. The reward object
            // comes from the constructor, and it is sent before onAdHidden.
            if (hasGrantedReward || serverExtras.shouldAlwaysRewardUser()) {
                logger.d("Rewarded user with reward for Moloco placement: $placementId")
                listener?.onUserRewarded(reward)
            }
            logger.d("Rewarded ad hidden for Moloco placement: $placementId")
            listener?.onAdHidden()
        }
    }
}
