/*
 * Runs a TaurusX interstitial from bid markup. load checks SDK initialization and the placement ID
 * from server extras, and if either fails it reports an error to the listener and stops; otherwise
 * it builds and configures a TaurusXInterstitialAds and loads it from adm. TaurusX callbacks are
 * translated into CloudX listener events. show and isAdReady only work once load has stored the
 * ad, and destroy releases it and drops the listener.
 */
package io.cloudx.adapter.taurusx

import android.content.Context
import android.os.Bundle

import com.taurusx.tax.api.OnTaurusXInterstitialListener
import com.taurusx.tax.api.TaurusXAdError
import com.taurusx.tax.api.TaurusXAds
import com.taurusx.tax.api.TaurusXInterstitialAds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

internal class TaurusXInterstitialAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter() {

    /**
     * Null until load passes its checks, and null again after destroy.
     */
    private var interstitialAd: TaurusXInterstitialAds? = null

    override fun load(params: CloudXAdapterLoadParams) {
        if (!TaurusXAds.isInitialized()) {
            val message = "TaurusX SDK not initialized"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message))
            return
        }

        val placementId = serverExtras.getTaurusXPlacementId()
        if (placementId.isNullOrEmpty()) {
            val message = "TaurusX placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        // Stored before loading starts, so show and isAdReady see the pending ad and rely on
        // isReady to judge it.
        val ad = TaurusXInterstitialAds(context).also { interstitialAd = it }
        ad.setChannel(TaurusXChannel)
        ad.setAdUnitId(placementId)
        // Sound stays on when the extra is absent.
        ad.setMute(serverExtras.getTaurusXIsMuted() ?: false)
        // Attached before loadInterstitialFromBid so the load outcome has a listener to report to.
        ad.setListener(createListener(placementId))

        logger.d("Loading TaurusX interstitial from bid for placement: $placementId")
        ad.loadInterstitialFromBid(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getTaurusXPlacementId()
        val ad = interstitialAd
        // A null ad, from no load or a load that failed its checks, and an ad that is not yet
        // ready both end in ADAPTER_AD_NOT_READY.
        if (ad?.isReady() == true) {
            logger.d("Showing TaurusX interstitial for placement: $placementId")
            ad.show()
        } else {
            val message = "TaurusX interstitial is not ready"
            logger.w("$message for placement: $placementId")
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(message))
        }
    }

    override fun isAdReady(): Boolean {
        return interstitialAd?.isReady() ?: false
    }

    override fun destroy() {
        val placementId = serverExtras.getTaurusXPlacementId()
        logger.d("Destroying TaurusX interstitial for placement: $placementId")
        interstitialAd?.destroy()
        interstitialAd = null
        // After this, late TaurusX callbacks reach no one because every forward uses a safe call.
        listener = null
    }

    private fun createListener(placementId: String): OnTaurusXInterstitialListener {
        return object : OnTaurusXInterstitialListener {
            override fun onAdLoaded() {
                logger.d("TaurusX interstitial loaded for placement: $placementId")
                listener?.onAdLoaded()
            }

            override fun onAdShown() {
                logger.d("TaurusX interstitial shown for placement: $placementId")
                // A single TaurusX shown event is reported to CloudX as both display and
                // impression.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                logger.d("TaurusX interstitial clicked for placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdClosed() {
                logger.d("TaurusX interstitial closed for placement: $placementId")
                listener?.onAdHidden()
            }

            override fun onAdFailedToLoad(error: TaurusXAdError?) {
                logger.e("TaurusX interstitial failed to load for placement $placementId: ${error?.message}")
                // The TaurusX error may be null and is passed unchanged to toCloudXError.
                listener?.onAdError(error.toCloudXError())
            }

            override fun onAdShowFailed(error: TaurusXAdError?) {
                logger.e("TaurusX interstitial failed to show for placement $placementId: ${error?.message}")
                listener?.onAdError(error.toCloudXError())
            }
        }
    }
}
