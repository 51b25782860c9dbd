package io.cloudx.adapter.pangle

import android.os.Bundle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement

/**
 * Pangle Banner Ad Adapter.
 *
 * Handles loading and displaying Pangle banner ads (320x50 / 300x250).
 *
 * ## Key responsibilities:
 * - Create PAGBannerRequest with the adm (bid response) string
 * - Extract placement ID from server extras
 * - Map the requested [CloudXAdViewSize] to the nearest Pangle banner size
 * - Handle all Pangle callbacks and convert to CloudX callbacks
 *
 * ## Banner sizes supported:
 * - Standard: 320x50 ([PAGBannerSize.BANNER_W_320_H_50])
 * - MREC: 300x250 ([PAGBannerSize.BANNER_W_300_H_250])
 * - Default/other sizes: 320x50
 *
 * @property adUnitId CloudX ad unit identifier for logging
 * @property serverExtras Pangle-specific configuration (contains placement ID)
 * @property adm Bid response data
 * @property adViewSize Requested banner size
 * @property listener Callback for ad events (volatile for safe publication)
 * @property logger CloudX logger for debugging
 *
 * @see PAGBannerAd Pangle banner ad API
 * @see CloudXAdViewAdapter Base class for banner adapters
 * @see CloudXAdViewSize Banner size constants
 */
class PangleAdViewAdapter(
    private val adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    @Volatile private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger
) : CloudXAdViewAdapter() {

    /** Loaded banner ad instance (cleared on destroy). */
    @Volatile
    private var bannerAd: PAGBannerAd? = null

    /** Flag to track destroyed state for late callbacks. */
    @Volatile
    private var isDestroyed = false

    /**
     * Thread requirement for load() — background thread.
     */
    override val loadThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    /**
     * Loads a Pangle banner ad.
     *
     * ## Flow:
     * 1. Extract placement ID from server extras
     * 2. Map the CloudX ad view size to [PAGBannerSize]
     * 3. Create [PAGBannerRequest] and set the adm bid string
     * 4. Call [PAGBannerAd.loadAd] with the placement ID and request
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // The placement ID comes from serverExtras on every load. If it is null or empty, the load
        // fails at once with ADAPTER_INVALID_SERVER_EXTRAS and nothing is sent to Pangle.
        val placementId = serverExtras.getPanglePlacementId()
        if (placementId.isNullOrEmpty()) {
            val errorMsg = "Pangle placement ID is null or empty for ad unit: $adUnitId"
            logger.e(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg))
            return
        }

        logger.d("Loading banner ad for Pangle placement: $placementId (adUnit: $adUnitId)")

        // Sync mediation user data to Pangle before building the ad request.
        PAGConfig.setUserData(pangleMediationUserData())

        // Resolve the Pangle banner size from the requested CloudX ad view size
        val bannerSize = when (adViewSize) {
            CloudXAdViewSize.standard -> PAGBannerSize.BANNER_W_320_H_50
            CloudXAdViewSize.MREC -> PAGBannerSize.BANNER_W_300_H_250
            // Other sizes default to 320x50
            else -> PAGBannerSize.BANNER_W_320_H_50
        }

        // The request carries both the resolved size and the adm bid response string. The load is
        // driven by these together with the placement ID.
        val request = PAGBannerRequest(bannerSize)
        request.setAdString(adm)

        PAGBannerAd.loadAd(placementId, request, createLoadListener(placementId))
    }

    /**
     * Destroys the banner ad instance and clears all listeners.
     *
     * Safe to call multiple times. After destroy(), the adapter should not be reused.
     */
    override fun destroy() {
        logger.d("Destroying banner ad")
        // The flag is set before the ad is torn down. A load callback that arrives during or after
        // destroy() then sees it and discards its ad.
        isDestroyed = true
        bannerAd?.apply {
            // The interaction listener is detached first, so the destroyed ad can no longer
            // forward display, click or hidden events.
            setAdInteractionListener(null)
            destroy()
        }
        bannerAd = null
        // Clearing the listener turns every later `listener?.` call into a no-op, so callbacks
        // after destroy() report nothing.
        listener = null
    }

    /**
     * Creates the load callback for Pangle banner ad requests.
     *
     * Behaviors:
     * - Cache the loaded ad instance
     * - Register the interaction listener before exposing the view
     * - Notify listener of load success/failure
     */
    private fun createLoadListener(placementId: String) = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(ad: PAGBannerAd?) {
            // A load that finishes after destroy() still hands over a Pangle ad. It is destroyed
            // here instead of being cached, so it is not leaked and never reaches a host that has
            // already let go of the adapter.
            if (isDestroyed) {
                ad?.destroy()
                return
            }

            // A null ad on the success path is reported as no fill, not as a load failure.
            if (ad == null) {
                logger.e("Banner ad loaded but ad object is null for placement: $placementId")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                        "Pangle returned null banner ad"
                    )
                )
                return
            }

            logger.d("Banner ad loaded for Pangle placement: $placementId")
            // The ad is cached so destroy() can release it. The interaction listener is attached
            // before the view is handed out, so the first onAdShowed is not missed.
            bannerAd = ad
            ad.setAdInteractionListener(createInteractionListener(placementId))

            val bannerView = ad.bannerView
            // A loaded ad with no view is reported as an invalid load state. The ad stays cached,
            // so destroy() still releases it.
            if (bannerView != null) {
                listener?.onAdLoaded(bannerView)
            } else {
                val errorMsg = "Pangle onAdLoaded fired but bannerView was null (placement: $placementId)"
                logger.e(errorMsg)
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(
                        errorMsg
                    )
                )
            }
        }

        override fun onError(code: Int, message: String?) {
            logger.e("Banner ad failed to load for Pangle placement $placementId: code=$code, message=$message")
            // Pangle's integer code and its possibly null message are turned into a CloudX error
            // by toPangleCloudXError.
            listener?.onAdError(code.toPangleCloudXError(message))
        }
    }

    /**
     * Creates the interaction callback for banner ad events.
     *
     * Behaviors:
     * - onAdShowed: forward onAdDisplayed() and onAdImpression()
     * - onAdClicked: forward onAdClicked()
     * - onAdDismissed: forward onAdHidden()
     */
    private fun createInteractionListener(placementId: String) = object : PAGBannerAdInteractionListener {
        override fun onAdShowed() {
            logger.d("Banner ad showed for Pangle placement: $placementId")
            // One onAdShowed is reported as both a display and an impression.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdClicked() {
            logger.d("Banner ad clicked for Pangle placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdDismissed() {
            logger.d("Banner ad dismissed for Pangle placement: $placementId")
            listener?.onAdHidden()
        }
    }
}
