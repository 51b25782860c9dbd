/*
 * Adapts a Bigo interstitial ad to the CloudX interstitial adapter contract. load checks SDK
 * setup, slot ID and bid payload, then passes a bid request to the injectable loader. Its load
 * listener stores the returned ad and attaches an interaction listener that forwards open,
 * impression, click, close and error events to the CloudX listener. show and isAdReady read only
 * the stored ad, so nothing can be shown until a load has succeeded. destroy sets a flag that
 * every Bigo callback checks first, then drops the ad and listener so late callbacks do nothing.
 */
package io.cloudx.adapter.bigo

import android.os.Bundle

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

internal class BigoInterstitialAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private val sdkVersion: String,
    listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
    // Default loader builds a Bigo loader per request; injectable for testing.
    private val loadInterstitialAd: (InterstitialAdRequest, AdLoadListener<InterstitialAd>, String) -> Unit = { request, loadListener, ext ->
        InterstitialAdLoader.Builder()
            .withAdLoadListener(loadListener)
            .withExt(ext)
            .build()
            .loadAd(request)
    }
) : CloudXInterstitialAdapter() {

    // Mutable so destroy can clear it; every event goes through a null-safe call, so nothing is
    // reported after that.
    @Volatile
    private var listener: CloudXInterstitialAdapterListener? = listener

    // Set only in onAdLoaded; null before a successful load and again after destroy.
    @Volatile
    private var interstitialAd: InterstitialAd? = null

    // Never reset to false, so a destroyed adapter cannot be reused.
    @Volatile
    private var isDestroyed = false

    override fun load(params: CloudXAdapterLoadParams) {
        // Checks run in this order and the first failure reports one error and returns without
        // starting a load.
        if (!isBigoSdkInitialized(logger)) {
            val errorMessage = "Bigo Ads SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage))
            return
        }

        val slotId = getBigoSlotId(serverExtras)
        if (slotId.isNullOrEmpty()) {
            val errorMessage = "Bigo Ads slot ID (placement_id) is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage))
            return
        }

        // adm is the bid sent through withBid; an empty one is rejected as bad server extras, the
        // same code as a missing slot ID.
        if (adm.isEmpty()) {
            val errorMessage = "Bigo Ads bid payload (adm) is empty"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage))
            return
        }

        logger.d("Loading interstitial ad for Bigo Ads slot: $slotId")
        val request = InterstitialAdRequest.Builder()
            .withSlotId(slotId)
            .withBid(adm)
            .build()
        // The listener captures slotId only for its log lines.
        loadInterstitialAd(request, createLoadListener(slotId), bigoMediationExt(sdkVersion))
    }

    override fun show(params: CloudXAdapterShowParams) {
        val slotId = getBigoSlotId(serverExtras)
        logger.d("Attempting to show interstitial ad for Bigo Ads slot: $slotId")

        // Reads the field once so the checks and the show call act on the same ad even if destroy
        // clears the field meanwhile.
        val bigoAd = interstitialAd
        if (bigoAd == null) {
            val errorMessage = "Interstitial ad is not loaded"
            logger.w(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(errorMessage))
            return
        }

        // An expired ad is reported, not shown, and stays stored; isAdReady also returns false for
        // it.
        if (bigoAd.isExpired) {
            val errorMessage = "Interstitial ad has expired"
            logger.w(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_EXPIRED.toCloudXError(errorMessage))
            return
        }

        logger.d("Showing interstitial ad for Bigo Ads slot: $slotId")
        bigoAd.show(params.activity)
    }

    override fun isAdReady(): Boolean {
        // False when nothing is loaded, after destroy, or once the ad has expired.
        val bigoAd = interstitialAd ?: return false
        return !isDestroyed && !bigoAd.isExpired
    }

    override fun destroy() {
        logger.d("Destroying interstitial ad for Bigo Ads slot: ${getBigoSlotId(serverExtras)}")
        // Raised before teardown so callbacks arriving during it return early.
        isDestroyed = true
        // Detaches the interaction listener before destroying the ad so it no longer points back
        // at this adapter.
        interstitialAd?.setAdInteractionListener(null)
        interstitialAd?.destroy()
        interstitialAd = null
        listener = null
    }

    private fun createLoadListener(slotId: String?): AdLoadListener<InterstitialAd> {
        return object : AdLoadListener<InterstitialAd> {
            override fun onAdLoaded(ad: InterstitialAd) {
                // A load finishing after destroy would otherwise leave an orphaned ad; it is
                // destroyed here and no event is reported.
                if (isDestroyed) {
                    ad.destroy()
                    return
                }

                val creativeId = ad.creativeId
                logger.d("Interstitial ad loaded for Bigo Ads slot: $slotId, creativeId: $creativeId")

                interstitialAd = ad
                // Attached only after the ad is stored, so show finds the same ad that sends these
                // events.
                ad.setAdInteractionListener(createInteractionListener(slotId))
                listener?.onAdLoaded(bigoCreativeIdExtras(creativeId))
            }

            override fun onError(error: AdError) {
                if (isDestroyed) return

                logger.e("Interstitial ad failed to load for Bigo Ads slot $slotId: ${error.code} ${error.message}")
                listener?.onAdError(error.toCloudXError())
            }
        }
    }

    private fun createInteractionListener(slotId: String?): AdInteractionListener {
        return object : AdInteractionListener {
            override fun onAdOpened() {
                if (isDestroyed) return
                logger.d("Interstitial ad opened for Bigo Ads slot: $slotId")
            }

            override fun onAdError(error: AdError) {
                if (isDestroyed) return

                logger.e("Interstitial ad error for Bigo Ads slot $slotId: ${error.code} ${error.message}")
                // Errors during display use the display mapping; load failures above use
                // toCloudXError.
                listener?.onAdError(error.toCloudXDisplayError())
            }

            override fun onAdImpression() {
                if (isDestroyed) return

                logger.d("Interstitial ad displayed for Bigo Ads slot: $slotId")
                // Bigo's single impression callback drives both CloudX events, displayed first.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                if (isDestroyed) return

                logger.d("Interstitial ad clicked for Bigo Ads slot: $slotId")
                listener?.onAdClicked()
            }

            override fun onAdClosed() {
                if (isDestroyed) return

                logger.d("Interstitial ad closed for Bigo Ads slot: $slotId")
                // Bigo's close event maps to onAdHidden.
                listener?.onAdHidden()
            }
        }
    }
}
