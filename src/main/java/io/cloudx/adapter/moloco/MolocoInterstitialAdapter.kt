/*
 * Loads and shows a Moloco interstitial for CloudX. load first checks that the Moloco SDK is
 * initialized and that the server extras yield a placement ID. It then asynchronously creates the
 * interstitial and loads it with the adm markup. One inner listener object serves as both the load
 * and the show listener and forwards Moloco callbacks to the CloudX listener. show works only
 * after creation has stored the ad and that listener and the ad reports loaded. destroy releases
 * the ad and clears the listener, which also makes a create callback still in flight discard its
 * ad.
 */
package io.cloudx.adapter.moloco

import android.content.Context
import android.os.Bundle

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

internal class MolocoInterstitialAdapter(
    private val context: Context,
    private val adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter() {
    
    /**
     * Both are set together inside the create callback, so they are null until creation succeeds
     * and null again after destroy.
     */
    private var interstitialAd: InterstitialAd? = null
    private var showListener: InterstitialAdListener? = null
    
    /**
     * Every failure path reports through onAdError and returns without throwing; success is
     * reported later through onAdLoadSuccess.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        if (!Moloco.isInitialized()) {
            val error = CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Moloco SDK not initialized")
            logger.e("Moloco SDK not initialized")
            listener?.onAdError(error)
            return
        }
        
        val placementId = getMolocoPlacementId(serverExtras)
        // An empty string is rejected the same way as a missing ID.
        if (placementId.isNullOrEmpty()) {
            val error = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Moloco placement ID is null or empty")
            logger.e("Moloco placement ID is null or empty")
            listener?.onAdError(error)
            return
        }
        
        logger.d("Loading interstitial ad for Moloco placement: $placementId")
        
        Moloco.createInterstitial(placementId) { createdAd, createError ->
            if (createdAd == null) {
                // When Moloco returns neither an ad nor an error, a generic internal error is used
                // so the listener still receives one.
                val error = createError?.toCloudXError()
                    ?: CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Moloco failed to create interstitial")
                logger.e("Interstitial ad create failed for Moloco placement $placementId: ${error.message}")
                listener?.onAdError(error)
                return@createInterstitial
            }
            // destroy() ran while the ad was being created, so it is released unused.
            if (listener == null) {
                createdAd.destroy()
                return@createInterstitial
            }

            interstitialAd = createdAd
            val adListener = InterstitialAdListener(placementId)
            showListener = adListener

            // The listener kept here is reused by show(), so load and show callbacks log the same
            // placement ID.
            createdAd.load(adm, adListener)
        }
    }
    
    override fun show(params: CloudXAdapterShowParams) {
        val placementId = getMolocoPlacementId(serverExtras)
        logger.d("Attempting to show interstitial ad for Moloco placement: $placementId")
        
        val ad = interstitialAd
        val adListener = showListener
        // All three must hold, so calling show before creation finishes, before loading completes
        // or after destroy ends in ADAPTER_AD_NOT_READY.
        if (ad != null && ad.isLoaded() && adListener != null) {
            logger.d("Showing interstitial ad for Moloco placement: $placementId")
            ad.show(adListener)
        } else {
            logger.w("Interstitial ad not ready to show for Moloco placement: $placementId")
            val error = CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial ad is not loaded or ready to play")
            listener?.onAdError(error)
        }
    }
    
    override fun isAdReady(): Boolean {
        // A null ad, before creation or after destroy, reads as not ready.
        return interstitialAd?.isLoaded() == true
    }
    
    override fun destroy() {
        val placementId = getMolocoPlacementId(serverExtras)
        logger.d("Destroying interstitial ad for Moloco placement: $placementId")
        interstitialAd?.destroy()
        interstitialAd = null
        showListener = null
        // Nulling the listener silences any later callbacks from the inner listener and signals a
        // pending create callback to destroy its ad.
        listener = null
    }
    
    /**
     * As an inner class it reads the outer listener field at callback time, so it sees the null
     * set by destroy.
     */
    private inner class InterstitialAdListener(
        private val placementId: String
    ) : AdLoad.Listener, InterstitialAdShowListener {
        
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            logger.d("Interstitial ad loaded for Moloco placement: $placementId")
            listener?.onAdLoaded()
        }
        
        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            logger.e("Interstitial ad load failed for Moloco placement $placementId: ${molocoAdError.description}")
            listener?.onAdError(molocoAdError.toCloudXError())
        }

        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            logger.d("Interstitial ad displayed for Moloco placement: $placementId")
            // A successful show is reported as both displayed and impression, in that order.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            logger.e("Interstitial ad show failed for Moloco placement $placementId: ${molocoAdError.description}")
            // isAdPresentError = true marks this as a show failure rather than a load failure when
            // converting the error.
            listener?.onAdError(molocoAdError.toCloudXError(isAdPresentError = true))
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            logger.d("Interstitial ad clicked for Moloco placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            logger.d("Interstitial ad hidden for Moloco placement: $placementId")
            listener?.onAdHidden()
        }
        
    }
}
