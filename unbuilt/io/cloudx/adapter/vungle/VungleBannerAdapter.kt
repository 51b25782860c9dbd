/*
 * Loads a Vungle banner into a CloudX ad view container and passes Vungle banner events on to a
 * CloudX listener. load first checks that the Vungle SDK is initialized and that the server extras
 * give a placement id. It then builds a VungleBannerView, attaches a listener from
 * createAdListener, adds the view to the container and starts loading with the bid markup. destroy
 * reverses this: it detaches the Vungle listener, finishes the ad, removes the view and drops both
 * the view and the CloudX listener. Calling destroy when there is no view only clears references.
 */
package io.cloudx.adapter.vungle

import android.os.Bundle
import android.view.Gravity

import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterContainer
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXContextProvider
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ScopedLogger
import io.cloudx.sdk.toCloudXError

/**
 * Vungle banner ad adapter for CloudX SDK.
 *
 * This adapter implements the CloudXAdViewAdapter interface to provide banner ad functionality
 * using the Vungle SDK.
 */
internal class VungleBannerAdapter(
    private val contextProvider: CloudXContextProvider,
    adUnitId: String,
    private val adViewContainer: CloudXAdViewAdapterContainer,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?
) : CloudXAdViewAdapter {

    private val logger: ScopedLogger = CXLogger.forAdUnit(
        className = "VungleBannerAdapter",
        adUnitId = adUnitId
    )

    /**
     * Set by load and cleared by destroy; it stays null before load, after destroy, and when load
     * returns early after a failed check.
     */
    private var bannerView: VungleBannerView? = null

    override fun load() {
        // Validate SDK initialization
        if (!VungleAds.isInitialized()) {
            val errorMessage = "Vungle SDK not initialized"
            logger.e(errorMessage)
            // Reports the failure and returns before any view is created, so a later destroy finds
            // bannerView null and only clears references.
            listener?.onError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage)
            )
            return
        }

        // Get placement ID from server extras
        val placementId = getVunglePlacementId(serverExtras)
        // Both a null id and an empty id fail here with an invalid-server-extras error.
        if (placementId.isNullOrEmpty()) {
            val errorMessage = "Vungle placement ID is null or empty"
            logger.e(errorMessage)
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        logger.d("Loading banner ad for Vungle placement: $placementId")

        // Convert CloudXAdViewSize to VungleAdSize
        val vungleAdSize = when (adViewSize) {
            CloudXAdViewSize.standard -> VungleAdSize.BANNER
            CloudXAdViewSize.MREC -> VungleAdSize.MREC
            else -> VungleAdSize.BANNER
        }

        // Create Vungle banner view
        val vungleBannerView = VungleBannerView(
            contextProvider.context,
            placementId,
            vungleAdSize
        )

        bannerView = vungleBannerView

        // Set up ad listener
        vungleBannerView.adListener = createAdListener(placementId, listener)

        // Center the banner content
        vungleBannerView.setGravity(Gravity.CENTER)

        // Add to container and load
        adViewContainer.onAdd(vungleBannerView)

        logger.d("Starting to load banner ad for Vungle placement: $placementId")
        // Loads with the adm markup; the result comes back through onAdLoaded or onAdFailedToLoad.
        vungleBannerView.load(adm)
    }

    override fun destroy() {
        // Recomputed from the server extras only for the log message.
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying banner ad for Vungle placement: $placementId")

        bannerView?.let { view ->
            // Clear listener to prevent callbacks after destruction
            view.adListener = null

            // For VungleBannerView, use finishAd() instead of destroyAd()
            view.finishAd()

            // Remove from container
            adViewContainer.onRemove(view)
        }
        bannerView = null
        listener = null
    }

    /**
     * Create ad listener for banner events
     */
    private fun createAdListener(
        placementId: String,
        listener: CloudXAdViewAdapterListener?
    ): BannerAdListener {
        return object : BannerAdListener {
            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Banner ad loaded for Vungle placement: $placementId")
                listener?.onLoad()
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                logger.e("Banner ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                listener?.onError(adError.convertToCloudXError())
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Banner ad started for Vungle placement: $placementId")
            }

            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Banner ad impression logged for Vungle placement: $placementId")
                // A single Vungle impression is reported to CloudX as both a show and an
                // impression, in that order.
                listener?.onShow()
                listener?.onImpression()
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                logger.e("Banner ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                // Unlike the load-failure path, passes true to convertToCloudXError for errors
                // raised while playing.
                listener?.onError(adError.convertToCloudXError(true))
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Banner ad clicked for Vungle placement: $placementId")
                listener?.onClick()
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Banner ad left application for Vungle placement: $placementId")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Banner ad ended for Vungle placement: $placementId")
                // The end of the banner is reported to CloudX as a hide.
                listener?.onHide()
            }
        }
    }
}
