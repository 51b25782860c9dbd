/*
 * Wraps one Magnite rewarded video ad in the CloudX rewarded adapter contract. load first checks
 * the server extras and whether the SDK is initialized. It then builds a fresh MagniteRewardedAd
 * and requests it, with the bid markup in adm or without it. show displays that ad once and
 * forwards Magnite's display callbacks to the CloudX listener. The rewardedAd, isReady and
 * hasGrantedReward fields are shared between these methods and the SDK callbacks, so a load must
 * succeed before show. The reward is reported when the ad is hidden, not when Magnite fires its
 * reward callback.
 */
package io.cloudx.adapter.magnite

import android.content.Context
import android.os.Bundle

import com.magnite.sdk.adsbase.Ad
import com.magnite.sdk.adsbase.MagniteInterstitialAd
import com.magnite.sdk.adsbase.MagniteRewardedAd
import com.magnite.sdk.adsbase.adlisteners.AdDisplayListener
import com.magnite.sdk.adsbase.adlisteners.AdEventListener
import com.magnite.sdk.adsbase.model.AdPreferences

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

internal class MagniteRewardedAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger
) : CloudXRewardedAdapter() {

    private var rewardedAd: MagniteRewardedAd? = null
    /**
     * Set only by a successful load callback for the current request; cleared when a load starts,
     * at show, on load failure and in destroy.
     */
    private var isReady = false
    /**
     * Records whether Magnite's user-rewarded callback fired during the current showing; reset at
     * each show and read in adHidden.
     */
    private var hasGrantedReward = false

    override fun isAdReady(): Boolean =
        isReady && rewardedAd != null

    override fun load(params: CloudXAdapterLoadParams) {
        // Takes the zone_id extra first and falls back to placement_id.
        val placementId = serverExtras.getMagnitePlacementId()

        if (placementId.isNullOrEmpty()) {
            val message = "Magnite placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message)
            )
            return
        }

        // When this is false, no Magnite ad object is created and the load fails at once with a
        // not-initialized error.
        if (!Initializer.isInitialized) {
            val message = "Magnite SDK not initialized"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message)
            )
            return
        }

        logger.d("Loading rewarded ad for Magnite placement: $placementId")
        // Cleared before the new request so that isAdReady reports false while a reload is in
        // flight, even if an earlier ad had loaded.
        isReady = false

        val rewarded = MagniteRewardedAd(context)
        // Stored before loadAd so the load listener's identity check accepts callbacks for this
        // request and drops those for any earlier one.
        rewardedAd = rewarded

        val preferences = AdPreferences().apply {
            setPlacementId(placementId)
            type = Ad.AdType.REWARDED_VIDEO
        }

        val loadListener = createLoadListener(placementId, rewarded)

        // A non-empty adm is bid markup passed as the extra fourth argument; an empty one makes
        // this a plain placement request.
        if (adm.isNotEmpty()) {
            logger.d("Loading bidding rewarded with explicit rewarded mode for Magnite placement: $placementId")
            rewarded.loadAd(
                MagniteInterstitialAd.AdMode.REWARDED_VIDEO,
                preferences,
                loadListener,
                adm
            )
        } else {
            rewarded.loadAd(
                MagniteInterstitialAd.AdMode.REWARDED_VIDEO,
                preferences,
                loadListener
            )
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        val activity = params.activity
        val placementId = serverExtras.getMagnitePlacementId().orEmpty()

        logger.d("Attempting to show rewarded ad for Magnite placement: $placementId")

        if (isReady && rewardedAd != null) {
            // Reset so a reward from an earlier showing cannot carry into this one.
            hasGrantedReward = false
            // An ad shows once; a later show or isAdReady needs a new load.
            isReady = false

            rewardedAd!!.apply {
                // This only records the reward; the CloudX listener hears about it later, in
                // adHidden.
                setOnUserRewardedListener {
                    logger.d("User rewarded for Magnite placement: $placementId")
                    hasGrantedReward = true
                }

                // The ad was built with the adapter's context; the activity from the show params
                // replaces it before display.
                setContext(activity)

                val displayed = showAd(createDisplayListener(placementId))

                // On a false return the error is reported here, and isReady is already false, so a
                // new load is needed before another show.
                if (!displayed) {
                    logger.e("Rewarded ad failed to show for Magnite placement: $placementId")
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
                            "[Magnite] showAd returned false"
                        )
                    )
                }
            }
        } else {
            logger.e("Rewarded ad not ready for Magnite placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded or ready to play"
                )
            )
        }
    }

    override fun destroy() {
        val placementId = serverExtras.getMagnitePlacementId()
        logger.d("Destroying rewarded ad for Magnite placement: $placementId")
        isReady = false
        rewardedAd = null
        listener = null
    }

    // The callbacks read the listener field, so destroy() silences them. A result for an ad that
    // a later load or destroy replaced is dropped.
    private fun createLoadListener(
        placementId: String,
        request: MagniteRewardedAd
    ) = object : AdEventListener {
        override fun onReceiveAd(ad: Ad) {
            if (request !== rewardedAd) return
            logger.d("Rewarded ad loaded for Magnite placement: $placementId")
            isReady = true
            listener?.onAdLoaded()
        }

        override fun onFailedToReceiveAd(ad: Ad?) {
            if (request !== rewardedAd) return
            logger.e("Rewarded ad failed to load for Magnite placement: $placementId")
            isReady = false
            listener?.onAdError(resolveAdError(ad))
        }
    }

    private fun createDisplayListener(
        placementId: String
    ) = object : AdDisplayListener {
        override fun adHidden(ad: Ad) {
            logger.d("Rewarded ad hidden for Magnite placement: $placementId")
            // The reward is sent before onAdHidden. The shouldAlwaysRewardUser extra grants it
            // even when Magnite's reward callback never fired, so a user who closes the video
            // early is still rewarded when that flag is true.
            if (hasGrantedReward || serverExtras.shouldAlwaysRewardUser()) {
                listener?.onUserRewarded(reward)
            }
            listener?.onAdHidden()
        }

        override fun adDisplayed(ad: Ad) {
            logger.d("Rewarded ad displayed for Magnite placement: $placementId")
            // Display and impression are both reported from this one adDisplayed callback.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun adClicked(ad: Ad) {
            logger.d("Rewarded ad clicked for Magnite placement: $placementId")
            listener?.onAdClicked()
        }

        override fun adNotDisplayed(ad: Ad) {
            logger.e(
                "Rewarded ad not displayed for Magnite placement: $placementId, reason: ${ad.notDisplayedReason}"
            )
            // The message is built from the Ad's fields, including notDisplayedReason, and then
            // classified by resolveAdError.
            listener?.onAdError(resolveAdError(ad))
        }
    }
}
