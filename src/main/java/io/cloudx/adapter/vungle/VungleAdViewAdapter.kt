/*
 * Loads a Vungle banner or MREC for a CloudX ad-view slot and turns Vungle banner callbacks into
 * CloudX listener events. load checks SDK state and placement, maps the CloudX size to a Vungle
 * size, builds a VungleBannerView wired to a callback object, then loads the bid markup. The view
 * and listener live in mutable fields that destroy clears. A successful load hands the view itself
 * to CloudX; an impression reports both displayed and impression; the end of the ad reports
 * hidden.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

/**
 * Vungle implementation of CloudXAdViewAdapter for banner/MREC ads.
 *
 * Supports both BANNER and MREC formats via CloudXAdViewSize;
 * any other size falls back to BANNER.
 */
class VungleAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger
) : CloudXAdViewAdapter() {

    /**
     * Holds the view from the latest load. onAdLoaded reads it to hand the view to CloudX, and
     * destroy sets it to null.
     */
    private var bannerView: VungleBannerView? = null

    private companion object {
        /**
         * Given to setAdapterAdFormat on every banner view that this adapter creates.
         */
        const val AdapterAdFormat = "CloudXAdViewAdapter"
    }

    /**
     * Each failed check sends exactly one onAdError and returns before any view is created.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // Validate SDK initialization
        if (!VungleAds.isInitialized()) {
            val error = "Vungle SDK not initialized"
            logger.e(error)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(error)
            )
            return
        }

        // Get placement ID from server extras
        val placementId = getVunglePlacementId(serverExtras)
        // A null or empty placement ID is rejected before any view exists, so bannerView keeps its
        // previous value.
        if (placementId.isNullOrEmpty()) {
            val error = "Vungle placement ID is null or empty"
            logger.e(error)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(error)
            )
            return
        }

        logger.d("Loading banner ad for Vungle placement: $placementId")

        // Map CloudX CloudXAdViewSize to Vungle VungleAdSize
        val vungleAdSize = when {
            adViewSize == CloudXAdViewSize.standard -> VungleAdSize.BANNER
            adViewSize == CloudXAdViewSize.MREC -> VungleAdSize.MREC
            else -> VungleAdSize.BANNER
        }

        // Create VungleBannerView with placement ID and Vungle size
        bannerView = VungleBannerView(context, placementId, vungleAdSize)
        // bannerView is a mutable property, so it is copied to a local to keep a non-null
        // reference for the remaining calls.
        val currentBannerView = bannerView ?: return
        
        // Set ad listener
        currentBannerView.adListener = createAdListener(placementId, listener)

        // Set adapter ad format
        currentBannerView.setAdapterAdFormat(AdapterAdFormat)

        logger.d("Starting to load banner ad for Vungle placement: $placementId")
        // Load the banner
        currentBannerView.load(adm)
    }

    /**
     * If load never ran or destroy already ran, bannerView is null and only the fields are
     * cleared.
     */
    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying banner ad for Vungle placement: $placementId")

        bannerView?.apply {
            // The callback object is detached before finishAd, so the discarded view is no longer
            // wired to this adapter's CloudX listener.
            adListener = null
            finishAd()
        }
        bannerView = null
        listener = null
    }

    /**
     * Takes the listener as a parameter rather than reading the field, so every callback uses the
     * reference captured at load time.
     */
    private fun createAdListener(
        placementId: String,
        listener: CloudXAdViewAdapterListener?
    ): BannerAdListener {
        return object : BannerAdListener {
            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Banner ad loaded for Vungle placement: $placementId")

                // Center the ad within the banner view
                val adView = bannerView
                // If the field is null when the load callback fires, for example after destroy,
                // this is reported as an invalid load state rather than as a load.
                if (adView != null) {
                    adView.gravity = android.view.Gravity.CENTER
                    
                    // Creative-ID extras come from baseAd through a shared helper and travel with
                    // the view.
                    listener?.onAdLoaded(adView, vungleCreativeIdExtras(baseAd))
                } else {
                    val error = "Vungle onAdLoaded fired but bannerView was null (placement: $placementId)"
                    logger.e(error)
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(error)
                    )
                }
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                logger.e("Banner ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                // Load failures use the default conversion; only the play-failure path below
                // passes true.
                listener?.onAdError(adError.convertToCloudXError())
            }

            override fun onAdStart(baseAd: BaseAd) {
                // Start is only logged; CloudX hears about display at the impression callback.
                logger.d("Banner ad started for Vungle placement: $placementId")
            }

            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Banner ad impression logged for Vungle placement: $placementId")
                // One Vungle impression drives two CloudX events, always displayed first and then
                // impression.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                logger.e("Banner ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                // true separates failures after loading from the load failure path above.
                listener?.onAdError(adError.convertToCloudXError(true))
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Banner ad clicked for Vungle placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                // Leaving the app is only logged; no CloudX event is sent for it.
                logger.d("Banner ad left application for Vungle placement: $placementId")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Banner ad ended for Vungle placement: $placementId")
                // The end of the ad is reported to CloudX as hidden; the view itself stays until
                // destroy.
                listener?.onAdHidden()
            }
        }
    }
}
