/*
 * Loads a MobileFuse banner from bid markup and forwards its lifecycle events to a CloudX
 * listener. load reads the placement ID from serverExtras and chooses a banner size. It then
 * creates the MobileFuseBannerAd and attaches the callback object from createListener before
 * loading the markup. SDK callbacks forward through the nullable listener field. destroy detaches
 * and releases the ad, then clears that field, so later events are dropped.
 */
package io.cloudx.adapter.mobilefuse

import android.content.Context
import android.os.Bundle
import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseBannerAd
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

class MobileFuseAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger
) : CloudXAdViewAdapter() {

    /**
     * Holds the ad from the latest load so onAdLoaded can pass it on and destroy can release it.
     * It is null before load and after destroy.
     */
    private var bannerAd: MobileFuseBannerAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = getMobileFusePlacementId(serverExtras)

        // A null or empty placement reports invalid server extras and returns before any ad object
        // exists.
        if (placementId.isNullOrEmpty()) {
            val message = "MobileFuse placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        // Get banner size based on CloudXAdViewSize
        val size = if (adViewSize == CloudXAdViewSize.standard) {
            // Only standard maps to 320x50; every other CloudXAdViewSize value becomes 300x250.
            MobileFuseBannerAd.AdSize.BANNER_320x50
        } else {
            MobileFuseBannerAd.AdSize.BANNER_300x250
        }

        logger.d("Loading banner ad for MobileFuse placement: $placementId, size: $size")

        // Create and configure banner ad
        val ad = MobileFuseBannerAd(context, placementId, size)
        // Stored before loading starts, so onAdLoaded can find the ad when it fires.
        bannerAd = ad

        // Set up listener and configure ad
        ad.listener = createListener(placementId)
        // Auto-refresh and mute are set before loadAdFromBiddingToken, so they apply to this load.
        ad.autorefreshEnabled = false
        ad.muted = true

        // Load using bidding token
        ad.loadAdFromBiddingToken(adm)
    }

    override fun destroy() {
        val placementId = getMobileFusePlacementId(serverExtras)
        logger.d("Destroying banner ad for MobileFuse placement: $placementId")
        // The ad's listener is cleared first, so callbacks raised during or after destroy do not
        // reach this adapter.
        bannerAd?.listener = null
        bannerAd?.destroy()
        bannerAd = null
        listener = null
    }

    private fun createListener(placementId: String): MobileFuseBannerAd.Listener {
        return object : MobileFuseBannerAd.Listener {
            override fun onAdLoaded() {
                logger.d("Banner ad loaded for MobileFuse placement: $placementId")
                // If destroy has already run, bannerAd is null and the loaded result is silently
                // dropped.
                bannerAd?.let { ad ->
                    listener?.onAdLoaded(ad)
                }
            }

            override fun onAdNotFilled() {
                logger.d("Banner ad not filled for MobileFuse placement: $placementId")
                listener?.onAdError(CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError("MobileFuse banner not filled"))
            }

            /**
             * One render produces two calls, displayed and then impression.
             */
            override fun onAdRendered() {
                logger.d("Banner ad rendered for MobileFuse placement: $placementId")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                logger.d("Banner ad clicked for MobileFuse placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdExpanded() {
                logger.d("Banner ad expanded for MobileFuse placement: $placementId")
                listener?.onAdExpanded()
            }

            override fun onAdCollapsed() {
                logger.d("Banner ad collapsed for MobileFuse placement: $placementId")
                listener?.onAdCollapsed()
            }

            override fun onAdExpired() {
                logger.d("Banner ad expired for MobileFuse placement: $placementId")
                // Expiry is only logged, no callback is forwarded
            }

            override fun onAdError(error: AdError) {
                logger.e("Banner ad error for MobileFuse placement $placementId: ${error.name}")
                // The error comes from the SDK's AdError, unlike onAdNotFilled, which always
                // reports ADAPTER_NO_FILL.
                listener?.onAdError(error.toCloudXError())
            }
        }
    }
}
