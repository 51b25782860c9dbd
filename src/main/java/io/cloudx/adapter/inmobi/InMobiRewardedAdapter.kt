/*
 * Adapts an InMobi interstitial to the CloudX rewarded-adapter contract. load validates SDK
 * initialization and the placement id, then builds an interstitial with a fresh callback object,
 * tags it with partner extras and loads it from the ad markup. show and isAdReady both depend on
 * that interstitial's readiness, and every outcome reaches CloudX only through the listener field.
 * The reward is held back: InMobi's unlock callback only sets a flag, and the adapter reports it
 * at dismissal, just ahead of the hidden event. destroy drops both the ad and the listener, so
 * callbacks after it reach no one.
 */
package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * InMobi rewarded ad adapter implementation
 */
class InMobiRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String
) : CloudXRewardedAdapter() {

    /**
     * Stays null until a load passes both checks and is replaced by each such load; destroy sets
     * it back to null, after which isAdReady is false and show reports not-ready.
     */
    private var interstitialAd: InMobiInterstitial? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Check if InMobi SDK is initialized
        if (!InMobiSdk.isSDKInitialized()) {
            val errorMsg = "InMobi SDK not initialized"
            logger.e(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMsg))
            return
        }
        // Extract placement ID from server extras
        val placementId = serverExtras.getInMobiPlacementId()
        // The string under "placement_id" is parsed with toLongOrNull, so a missing key, "abc",
        // "0" or "-5" all stop here; "12345" becomes 12345L and passes.
        if (placementId == null || placementId <= 0L) {
            val errorMsg = "InMobi placement ID is null or invalid"
            logger.e(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg))
            return
        }
        // No result is returned from here on: success or failure of the load arrives later through
        // the callbacks created for this placement.
        logger.d("Loading rewarded ad for InMobi placement: $placementId")
        // Rewarded ads are served through an InMobi interstitial
        interstitialAd = InMobiInterstitial(
            context,
            placementId,
            createAdListener(placementId)
        )
        // Set extras for partner name and version
        interstitialAd?.setExtras(getInMobiExtras(sdkVersion))
        // Load with ADM
        interstitialAd?.load(adm.toByteArray())
    }

    /**
     * The placement id is read only for log text, so a missing one prints as null rather than
     * failing.
     */
    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getInMobiPlacementId()
        logger.d("Attempting to show rewarded ad for InMobi placement: $placementId")

        // Before any load, or after destroy, interstitialAd is null, so this is false and the
        // not-ready error below is sent instead of showing.
        if (interstitialAd?.isReady == true) {
            logger.d("Showing rewarded ad for InMobi placement: $placementId")
            interstitialAd?.show()
        } else {
            logger.w("Rewarded ad not ready to show for InMobi placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded or ready to play"
                )
            )
        }
    }

    /**
     * Uses the same readiness test as show, so a true result here means show will call InMobi's
     * show.
     */
    override fun isAdReady(): Boolean {
        return interstitialAd?.isReady == true
    }

    /**
     * Only references are dropped; no InMobi method is called on the interstitial.
     */
    override fun destroy() {
        val placementId = serverExtras.getInMobiPlacementId()
        logger.d("Destroying rewarded ad for InMobi placement: $placementId")

        interstitialAd = null
        listener = null
    }

    /**
     * Each load builds a fresh listener, so the reward flag below starts false for every load. The
     * callbacks read the listener field, so clearing it in destroy silences them.
     */
    private fun createAdListener(placementId: Long): InterstitialAdEventListener {
        return (object : InterstitialAdEventListener() {
            // Set only by onRewardsUnlocked and never reset; each load gets a new listener object,
            // so the flag starts false per load.
            var hasGrantedReward = false

            // The fetch callbacks only log; the CloudX listener learns the load result solely from
            // onAdLoadSucceeded or onAdLoadFailed.
            override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                logger.e("Rewarded ad fetch failed for InMobi placement $placementId: ${status.message}")
            }

            override fun onAdFetchSuccessful(ad: InMobiInterstitial, info: AdMetaInfo) {
                logger.d("Rewarded ad fetch successful for InMobi placement: $placementId")
            }

            override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
                logger.d("Rewarded ad loaded successfully for InMobi placement: $placementId")
                listener?.onAdLoaded()
            }

            override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                logger.e("Rewarded ad failed to load for InMobi placement $placementId with error: ${status.message} (${status.statusCode})")
                // The InMobi status is translated by convertToCloudXError, e.g. a no-fill status
                // becomes ADAPTER_NO_FILL.
                listener?.onAdError(status.convertToCloudXError())
            }

            override fun onAdWillDisplay(ad: InMobiInterstitial) {
                logger.d("Rewarded ad will display for InMobi placement: $placementId")
            }

            override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
                logger.d("Rewarded ad displayed for InMobi placement: $placementId")
                listener?.onAdDisplayed()
            }

            override fun onAdDisplayFailed(ad: InMobiInterstitial) {
                logger.e("Rewarded ad failed to display for InMobi placement: $placementId")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
                        "Rewarded ad failed to display"
                    )
                )
            }

            override fun onAdImpression(ad: InMobiInterstitial) {
                logger.d("Rewarded ad impression logged for InMobi placement: $placementId")
                listener?.onAdImpression()
            }

            // The rewards map from InMobi is only logged; the reward later reported is the
            // CloudXReward given to the constructor.
            override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: Map<Any, Any>?) {
                logger.d("Rewarded ad rewards unlocked for InMobi placement: $placementId, rewards: $rewards")
                hasGrantedReward = true
            }

            override fun onAdClicked(ad: InMobiInterstitial, params: Map<Any, Any>?) {
                logger.d("Rewarded ad clicked for InMobi placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onUserLeftApplication(ad: InMobiInterstitial) {
                logger.d("Rewarded ad left application for InMobi placement: $placementId")
            }

            // A dismissal without an earlier unlock sends only onAdHidden.
            override fun onAdDismissed(ad: InMobiInterstitial) {
                logger.d("Rewarded ad dismissed for InMobi placement: $placementId")
                // Call onUserRewarded before onAdHidden if reward was granted
                if (hasGrantedReward) {
                    listener?.onUserRewarded(reward)
                }
                listener?.onAdHidden()
            }
        })
    }
}
