/*
 * Loads a HyBid native ad from a bid payload and passes it to the CloudX listener as a
 * VerveCloudXNativeAd. load runs the same initialisation and blank-payload checks as the
 * interstitial adapter, then sends a request that preloads media assets. On success the ad is
 * stored and checked for required assets before it is wrapped; on failure the error is converted
 * and reported. destroy stops tracking on the stored ad and clears every reference.
 */
package io.cloudx.adapter.verve

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError
import net.pubnative.lite.sdk.models.NativeAd
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest

internal class VerveNativeAdapter(
    private val context: Context,
    private val adm: String,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger
) : CloudXNativeAdAdapter() {

    /**
     * Stored on success even when assets are missing, so destroy still calls stopTracking on it.
     */
    private var nativeAd: NativeAd? = null
    private var nativeAdRequest: HyBidNativeAdRequest? = null

    override fun load(params: CloudXAdapterLoadParams) {
        if (!Initializer.isInitialized()) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "SDK is not initialized"
                )
            )
            return
        }

        if (adm.isBlank()) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError(
                    "Bid payload is empty"
                )
            )
            return
        }

        // A new request replaces any earlier one on each load.
        nativeAdRequest = HyBidNativeAdRequest().apply {
            setMediation(true)
            setMediationVendor(MEDIATION_VENDOR)
            setPreLoadMediaAssets(true)
        }

        nativeAdRequest?.prepareAd(adm, createRequestListener())
    }

    override fun destroy() {
        // Ends the tracking that VerveCloudXNativeAd.prepareForInteraction started with
        // startTracking.
        nativeAd?.stopTracking()
        nativeAd = null
        nativeAdRequest = null
        listener = null
    }

    private fun createRequestListener(): HyBidNativeAdRequest.RequestListener {
        return object : HyBidNativeAdRequest.RequestListener {
            override fun onRequestSuccess(ad: NativeAd) {
                nativeAd = ad

                if (!hasRequiredAssets(ad)) {
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS.toCloudXError(
                            "Native ad response is missing required assets"
                        )
                    )
                    return
                }

                logger.d("Native ad loaded")
                // The wrapper receives the listener as it is at this moment, so a later destroy
                // here does not clear the wrapper's copy.
                listener?.onNativeAdLoaded(
                    VerveCloudXNativeAd(
                        context = context,
                        nativeAd = ad,
                        listener = listener,
                        logger = logger
                    )
                )
            }

            override fun onRequestFail(throwable: Throwable) {
                logger.e("Native ad failed to load: ${throwable.message}")
                // Failures are converted with toVerveCloudXError, the same as in the interstitial
                // adapter.
                listener?.onAdError(throwable.toVerveCloudXError())
            }
        }
    }

    /**
     * Requires a non-blank title and call-to-action, plus a banner URL or a banner bitmap, while
     * icon and body are optional; for example, title "Buy", call-to-action "Install" and only a
     * bitmap pass, but a call-to-action of "  " fails.
     */
    private fun hasRequiredAssets(ad: NativeAd): Boolean {
        return !ad.title.isNullOrBlank() &&
            !ad.callToActionText.isNullOrBlank() &&
            (!ad.bannerUrl.isNullOrBlank() || ad.bannerBitmap != null)
    }
}
