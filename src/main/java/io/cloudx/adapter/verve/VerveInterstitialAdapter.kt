/*
 * Loads and shows a HyBid interstitial from a bid payload. load checks that the SDK is initialised
 * and that the payload is not blank, then creates the ad and prepares it with the payload. The
 * outcome comes back through the callback object from createListener and is relayed to the CloudX
 * listener. show works only while the ad reports ready, and destroy releases the ad and clears the
 * listener so that later callbacks are dropped.
 */
package io.cloudx.adapter.verve

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

internal class VerveInterstitialAdapter(
    private val context: Context,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXInterstitialAdapter() {

    /**
     * Set by load and cleared by destroy; it is null before the first load.
     */
    private var interstitialAd: HyBidInterstitialAd? = null

    override fun isAdReady(): Boolean {
        // Reports false when no ad has been created.
        return interstitialAd?.isReady() ?: false
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Failed preconditions are reported through the listener and return early instead of
        // throwing.
        if (!Initializer.isInitialized()) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "SDK is not initialized"
                )
            )
            return
        }

        // A payload made only of whitespace counts as blank.
        if (adm.isBlank()) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError(
                    "Bid payload is empty"
                )
            )
            return
        }

        val ad = HyBidInterstitialAd(context, null, "", createListener())
        // Stored before prepareAd so that isAdReady, show and destroy can reach the ad while it
        // loads.
        interstitialAd = ad
        ad.setMediation(true)
        ad.setMediationVendor(MEDIATION_VENDOR)
        // The load result arrives through the onInterstitialLoaded or onInterstitialLoadFailed
        // callbacks.
        ad.prepareAd(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val ad = interstitialAd
        // Reports ADAPTER_AD_NOT_READY instead of showing when there is no ad or it is not ready.
        if (ad?.isReady() == true) {
            ad.show()
        } else {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial ad is not ready"
                )
            )
        }
    }

    /**
     * Destroys the ad first, then clears the listener, so nothing is forwarded afterwards.
     */
    override fun destroy() {
        interstitialAd?.destroy()
        interstitialAd = null
        listener = null
    }

    private fun createListener(): HyBidInterstitialAd.Listener {
        return object : HyBidInterstitialAd.Listener {
            override fun onInterstitialLoaded() {
                logger.d("Interstitial ad loaded")
                listener?.onAdLoaded()
            }

            override fun onInterstitialLoadFailed(error: Throwable) {
                logger.e("Interstitial ad failed to load: ${error.message}")
                // The raw Throwable is converted to a CloudX error by toVerveCloudXError.
                listener?.onAdError(error.toVerveCloudXError())
            }

            /**
             * A single impression callback produces both onAdDisplayed and onAdImpression, in that
             * order.
             */
            override fun onInterstitialImpression() {
                logger.d("Interstitial ad impression")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onInterstitialClick() {
                logger.d("Interstitial ad clicked")
                listener?.onAdClicked()
            }

            override fun onInterstitialDismissed() {
                logger.d("Interstitial ad hidden")
                listener?.onAdHidden()
            }
        }
    }
}
