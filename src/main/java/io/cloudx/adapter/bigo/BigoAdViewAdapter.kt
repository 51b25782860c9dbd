/*
 * Loads a Bigo banner for one CloudX ad view and forwards Bigo's callbacks to the CloudX listener.
 * load validates its inputs, builds a bidding BannerAdRequest and hands it to the loader. The load
 * listener keeps the returned BannerAd and attaches the interaction listener. destroy marks the
 * adapter destroyed, frees the ad and drops the listener. Every callback checks that flag first.
 */
package io.cloudx.adapter.bigo

import android.os.Bundle
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.BannerAdLoader
import sg.bigo.ads.api.BannerAdRequest

internal class BigoAdViewAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private val sdkVersion: String,
    @Volatile private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
    private val loadBannerAd: (BannerAdRequest, AdLoadListener<BannerAd>, String) -> Unit = { request, loadListener, ext ->
        BannerAdLoader.Builder().withAdLoadListener(loadListener).withExt(ext).build().loadAd(request)
    },
) : CloudXAdViewAdapter() {

    // Set only when a load succeeds before destroy; destroy uses it to detach and free the native
    // ad.
    @Volatile private var bannerAd: BannerAd? = null
    // Only ever set to true, so once destroyed every callback returns at once and forwards nothing
    // more.
    @Volatile private var isDestroyed = false

    override fun load(params: CloudXAdapterLoadParams) {
        // Each failed check reports one error and returns before any request is built, in this
        // order: SDK state, slot ID, adm, size.
        if (!isBigoSdkInitialized(logger)) {
            val message = "Bigo Ads SDK not initialized"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message))
            return
        }

        val slotId = getBigoSlotId(serverExtras)
        if (slotId.isNullOrEmpty()) {
            val message = "Bigo Ads slot ID (placement_id) is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        if (adm.isEmpty()) {
            val message = "Bigo Ads bid payload (adm) is empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        val bigoAdSize = adViewSize.toBigoAdSize()
        // Any size that is not exactly standard or MREC ends the load here with
        // ADAPTER_INVALID_CONFIGURATION.
        if (bigoAdSize == null) {
            val message = "Unsupported Bigo Ads ad view size: ${adViewSize.w}x${adViewSize.h}"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError(message))
            return
        }

        logger.d("Loading ${adViewSize.w}x${adViewSize.h} ad view for Bigo Ads slot: $slotId")

        // The request carries the slot, the single matched size and adm as the bid payload.
        val request = BannerAdRequest.Builder()
            .withSlotId(slotId)
            .withAdSizes(bigoAdSize)
            .withBid(adm)
            .build()

        loadBannerAd(request, createLoadListener(slotId), bigoMediationExt(sdkVersion))
    }

    override fun destroy() {
        logger.d("Destroying ad view for Bigo Ads slot: ${getBigoSlotId(serverExtras)}")
        // Set before the ad is freed, so a load that completes afterwards destroys its ad instead
        // of storing it.
        isDestroyed = true

        bannerAd?.apply {
            // Clear interaction callbacks first so delayed native callbacks cannot reach adapter state.
            setAdInteractionListener(null)
            destroy()
        }

        bannerAd = null
        listener = null
    }

    private fun createLoadListener(slotId: String?): AdLoadListener<BannerAd> = object : AdLoadListener<BannerAd> {
        override fun onAdLoaded(ad: BannerAd) {
            if (isDestroyed) {
                // Destroy late callbacks from native so they do not retain stale adapter state.
                ad.destroy()
                return
            }

            val creativeId = ad.creativeId
            logger.d("Ad view loaded for Bigo Ads slot: $slotId, creativeId: $creativeId")

            // Stored before CloudX is notified, so a destroy called from inside onAdLoaded finds
            // this ad and frees it.
            bannerAd = ad
            ad.setAdInteractionListener(createInteractionListener(slotId))

            listener?.onAdLoaded(
                adView = ad.adView(),
                extras = bigoCreativeIdExtras(creativeId),
            )
        }

        override fun onError(error: AdError) {
            if (isDestroyed) return
            logger.e("Ad view failed to load for Bigo Ads slot $slotId: ${error.code} ${error.message}")
            // Load failures are converted with toCloudXError, while interaction errors below use
            // toCloudXDisplayError.
            listener?.onAdError(error.toCloudXError())
        }
    }

    private fun createInteractionListener(slotId: String?): AdInteractionListener = object : AdInteractionListener {
        override fun onAdError(error: AdError) {
            if (isDestroyed) return
            logger.e("Ad view error for Bigo Ads slot $slotId: ${error.code} ${error.message}")
            listener?.onAdError(error.toCloudXDisplayError())
        }

        override fun onAdImpression() {
            if (isDestroyed) return
            logger.d("Ad view impression for Bigo Ads slot: $slotId")
            // A single Bigo impression is reported to CloudX as displayed, then as an impression.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdClicked() {
            if (isDestroyed) return
            logger.d("Ad view clicked for Bigo Ads slot: $slotId")
            listener?.onAdClicked()
        }

        override fun onAdOpened() {
            if (isDestroyed) return
            // Opened is only logged; no CloudX callback is sent for it.
            logger.d("Ad view opened for Bigo Ads slot: $slotId")
        }

        override fun onAdClosed() {
            if (isDestroyed) return
            logger.d("Ad view closed for Bigo Ads slot: $slotId")
            listener?.onAdHidden()
        }
    }
}
