/*
 * Loads and shows a MobileFuse interstitial from a bid token and forwards MobileFuse callbacks to
 * the CloudX interstitial listener. load must run first. It reads the placement ID from server
 * extras, creates the ad, attaches a listener and starts the token load. show and isAdReady then
 * depend on the stored ad reporting that it is loaded. destroy detaches the MobileFuse listener
 * and clears both references, so later callbacks reach no CloudX listener.
 */
package io.cloudx.adapter.mobilefuse

import android.content.Context
import android.os.Bundle
import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseInterstitialAd
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

internal class MobileFuseInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXInterstitialAdapter() {

    /**
     * Set only by load; null before any load and after destroy, which makes isAdReady false.
     */
    private var interstitialAd: MobileFuseInterstitialAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = getMobileFusePlacementId(serverExtras)
        // With a missing or empty ID, no ad is created, so the interstitial field stays as it was
        // and the caller gets an invalid-server-extras error.
        if (placementId.isNullOrEmpty()) {
            val msg = "MobileFuse placement ID is null or empty"
            logger.e(msg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        logger.d("Loading interstitial ad for MobileFuse placement: $placementId")

        MobileFuseInterstitialAd(context, placementId).also { ad ->
            interstitialAd = ad
            // The listener is attached before the token load starts, so load results reach it.
            ad.setListener(createListener(placementId))
            ad.loadAdFromBiddingToken(adm)
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        // Used only in log text here and may be null.
        val placementId = getMobileFusePlacementId(serverExtras)
        val ad = interstitialAd
        // A null ad and an unloaded ad both end in the same not-ready error rather than a show
        // attempt.
        if (ad?._isLoaded() == true) {
            logger.d("Showing interstitial ad for MobileFuse placement: $placementId")
            ad.showAd()
        } else {
            logger.w("Interstitial ad not ready to show for MobileFuse placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial ad is not loaded")
            )
        }
    }

    override fun isAdReady(): Boolean = interstitialAd?._isLoaded() == true

    override fun destroy() {
        val placementId = getMobileFusePlacementId(serverExtras)
        logger.d("Destroying interstitial ad for MobileFuse placement: $placementId")
        // Detaching the MobileFuse listener first stops late callbacks from the old ad from
        // reaching this adapter.
        interstitialAd?.setListener(null)
        interstitialAd = null
        listener = null
    }

    private fun createListener(placementId: String) = object : MobileFuseInterstitialAd.Listener {

        override fun onAdLoaded() {
            logger.d("Interstitial loaded for MobileFuse placement: $placementId")
            listener?.onAdLoaded()
        }

        override fun onAdNotFilled() {
            logger.d("Interstitial not filled for MobileFuse placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError("MobileFuse interstitial not filled")
            )
        }

        // A render produces two CloudX events, displayed and then impression.
        override fun onAdRendered() {
            logger.d("Interstitial rendered for MobileFuse placement: $placementId")
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdClicked() {
            logger.d("Interstitial clicked for MobileFuse placement: $placementId")
            listener?.onAdClicked()
        }

        // Expiry is only logged; the CloudX listener is not told, so isAdReady alone reflects the
        // ad's state.
        override fun onAdExpired() {
            logger.d("Interstitial expired for MobileFuse placement: $placementId")
        }

        override fun onAdClosed() {
            logger.d("Interstitial closed for MobileFuse placement: $placementId")
            listener?.onAdHidden()
        }

        override fun onAdError(error: AdError) {
            logger.e("Interstitial error for MobileFuse placement $placementId: ${error.name}")
            listener?.onAdError(error.toCloudXError())
        }
    }
}
