/*
 * Adapts a Moloco banner or MREC to the CloudX ad view contract. load checks that the SDK is
 * initialized and reads the placement ID from server extras. It then asks Moloco to create the ad
 * asynchronously and loads the bid markup (adm) into it, while one combined listener turns Moloco
 * load and show events into CloudX listener calls. The banner and listener fields are the shared
 * state: destroy clears both, and a null listener tells the create callback and event handlers
 * that the adapter is gone.
 */
package io.cloudx.adapter.moloco

import android.content.Context
import android.os.Bundle

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

class MolocoAdViewAdapter(
    private val context: Context,
    private val adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger
): CloudXAdViewAdapter() {

    /**
     * Set only after Moloco creates the ad while the adapter is still live, and handed to the
     * CloudX listener as the loaded view.
     */
    private var banner: Banner? = null

    override fun load(params: CloudXAdapterLoadParams) {
        if (!Moloco.isInitialized()) {
            val message = "Moloco SDK not initialized"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message))
            return
        }

        // A null or empty ID stops here with an invalid-server-extras error, so Moloco is never
        // asked to create an ad.
        val placementId = getMolocoPlacementId(serverExtras)
        if (placementId.isNullOrEmpty()) {
            val message = "Moloco placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        logger.d("Loading $adViewSize ad for Moloco placement: $placementId")

        val createCallback: (Banner?, MolocoAdError.AdCreateError?) -> Unit = { created, createError ->
            if (created == null) {
                // Even when Moloco returns no banner and no error, an internal error is built, so
                // the listener always hears of the failure.
                val cloudXError = createError?.toCloudXError()
                    ?: CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Moloco failed to create banner")
                logger.e("Banner ad create failed for Moloco placement $placementId: ${cloudXError.message}")
                listener?.onAdError(cloudXError)
            } else if (listener == null) {
                // destroy() ran while the banner was being created, so it is released unused.
                created.destroy()
            } else {
                // banner is set before load starts because onAdLoadSuccess reads it and reports an
                // invalid load state if it is still null.
                banner = created
                val showLoadListener = createListener(placementId)
                created.setAdShowListener(showLoadListener)
                created.load(adm, showLoadListener)
            }
        }

        // Only MREC uses createMREC; every other size, banners included, goes through
        // createBanner.
        if (adViewSize == CloudXAdViewSize.MREC) {
            Moloco.createMREC(placementId, null, createCallback)
        } else {
            Moloco.createBanner(placementId, null, createCallback)
        }
    }

    override fun destroy() {
        val placementId = getMolocoPlacementId(serverExtras)
        logger.d("Destroying $adViewSize ad for Moloco placement: $placementId")
        // Detaching the show listener first means no show, click or hide callback is routed
        // through it after destroy.
        banner?.setAdShowListener(null)
        banner?.destroy()
        banner = null
        // With the listener cleared, later callbacks do nothing, and a create callback still
        // pending destroys its new banner instead of loading it.
        listener = null
    }

    // One shared object implements both AdLoad.Listener (load success/failure) and
    // BannerAdShowListener (show success/failure, clicks, dismissal).
    private fun createListener(placementId: String) = object : AdLoad.Listener, BannerAdShowListener {
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            logger.d("Banner ad loaded for Moloco placement: $placementId")
            val currentBanner = banner
            if (currentBanner == null) {
                val message = "Moloco onAdLoadSuccess fired but banner was null (placement: $placementId)"
                logger.e(message)
                listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(message))
            } else {
                listener?.onAdLoaded(currentBanner)
            }
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            logger.e("Banner ad load failed for Moloco placement $placementId: ${molocoAdError.description}")
            listener?.onAdError(molocoAdError.toCloudXError())
        }

        // A single show success is reported as both displayed and impression, in that order.
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            logger.d("Banner ad displayed for Moloco placement: $placementId")
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            logger.e("Banner ad show failed for Moloco placement $placementId: ${molocoAdError.description}")
            // Unlike load failures, show failures pass true to toCloudXError.
            listener?.onAdError(molocoAdError.toCloudXError(true))
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            logger.d("Banner ad clicked for Moloco placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            logger.d("Banner ad hidden for Moloco placement: $placementId")
            listener?.onAdHidden()
        }
    }

}
