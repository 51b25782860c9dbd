/*
 * Adapts a Moloco native ad to the CloudX native adapter contract. load checks that the SDK is
 * initialized and that a placement ID exists, asks Moloco to create a native ad, then loads it
 * with the bid markup. One inner listener object receives both the load result and the interaction
 * callbacks and forwards them to the CloudX listener. The nativeAd field and the nullable listener
 * are the shared state, and destroy clears both. Impressions come from onAttachedToAdViewContainer
 * when the ad sits in an AdView, and from the delivered wrapper's prepare otherwise.
 */
package io.cloudx.adapter.moloco

import android.os.Bundle

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAd

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

class MolocoNativeAdapter(
    private val serverExtras: Bundle,
    private val isNativeInAdView: Boolean,
    private val adm: String,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXNativeAdAdapter() {

    /**
     * Volatile so that a value written inside a Moloco callback or by destroy() is visible to
     * reads on other threads; it is set only after creation succeeds while the adapter is still
     * live.
     */
    @Volatile
    private var nativeAd: NativeAd? = null

    /**
     * Each early failure reports one onAdError and returns before any Moloco object exists.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        if (!Moloco.isInitialized()) {
            val errorMsg = "Moloco SDK not initialized"
            logger.e(errorMsg)
            listener?.onAdError(
                error = CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    errorMsg,
                ),
            )
            return
        }

        val placementId = getMolocoPlacementId(serverExtras)
        // Both null and empty are rejected, so a blank placement never reaches createNativeAd.
        if (placementId.isNullOrEmpty()) {
            val errorMsg = "Moloco placement ID is null or empty"
            logger.e(errorMsg)
            listener?.onAdError(
                error = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    errorMsg,
                ),
            )
            return
        }

        logger.d("Loading native ad for Moloco placement: $placementId")

        // The callback gets either a created ad or a create error; only a non-null ad moves on to
        // loading.
        Moloco.createNativeAd(
            placementId,
            null,
        ) { createdAd: NativeAd?, createError: MolocoAdError.AdCreateError? ->
            if (createdAd == null) {
                // Falls back to an internal error when Moloco returns neither an ad nor an error.
                val cloudxError = createError?.toCloudXError()
                    ?: CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Moloco failed to create native ad",
                    )

                logger.e("Native ad create failed for Moloco placement $placementId: ${cloudxError.message}")
                listener?.onAdError(cloudxError)
                return@createNativeAd
            }
            // destroy() ran while the ad was being created, so it is released unused.
            if (listener == null) {
                createdAd.destroy()
                return@createNativeAd
            }

            nativeAd = createdAd

            // One object serves as both load and interaction listener, and it is attached before
            // load so impression and click events are routed from the start.
            val interaction = NativeAdInteractionAndLoadListener(placementId)
            createdAd.interactionListener = interaction

            // Moloco API: load takes adm + AdLoad.Listener
            createdAd.load(adm, interaction)
        }
    }

    /**
     * Does nothing after destroy(), because nativeAd is null by then.
     */
    override fun onAttachedToAdViewContainer() {
        if (!isNativeInAdView) {
            return
        }
        // Inside an AdView container the impression is reported once the view is attached.
        nativeAd?.handleImpression()
    }

    override fun destroy() {
        // The placement ID is read here only for the log line.
        val placementId = getMolocoPlacementId(serverExtras)
        logger.d("Destroying native ad for Moloco placement: $placementId")
        nativeAd?.destroy()
        // Clearing both makes isCurrentAd false for wrappers already handed out and silences any
        // later callbacks.
        nativeAd = null
        listener = null
    }

    /**
     * An inner class, so it reads the adapter's current nativeAd and listener on every callback;
     * after destroy() the listener calls become no-ops.
     */
    private inner class NativeAdInteractionAndLoadListener(
        private val placementId: String,
    ) : AdLoad.Listener,
        NativeAd.InteractionListener {

        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            // Copies the volatile field once so the null check and the wrapper use the same
            // reference.
            val ad = nativeAd
            if (ad == null) {
                val msg = "Moloco onAdLoadSuccess fired but nativeAd was null (placement: $placementId)"
                logger.e(msg)
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(
                        msg,
                    ),
                )
                return
            }

            // Without assets there is nothing to render, so an error is reported instead of a
            // loaded ad.
            val assets = ad.assets
            if (assets == null) {
                val msg = "Moloco native ad assets are null (placement: $placementId)"
                logger.e(msg)
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS.toCloudXError(
                        msg,
                    ),
                )
                return
            }

            logger.d("Native ad loaded for Moloco placement: $placementId")

            // isCurrentAd checks identity, so the wrapper reports dead once destroy() clears
            // nativeAd or a later create replaces it. The impression is handled in prepare only when
            // the ad is not shown inside an AdView.
            listener?.onNativeAdLoaded(
                MolocoCloudXNativeAd(
                    molocoNativeAd = ad,
                    assets = assets,
                    logger = logger,
                    isCurrentAd = { nativeAd === ad },
                    handleImpressionInPrepare = !isNativeInAdView,
                ),
            )
        }

        /**
         * Converts the Moloco error with toCloudXError before passing it on.
         */
        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            logger.e("Native ad load failed for Moloco placement $placementId: ${molocoAdError.description}")
            listener?.onAdError(molocoAdError.toCloudXError())
        }

        /**
         * Fires in both impression modes, whether the impression was triggered on attach or in
         * prepare.
         */
        override fun onImpressionHandled() {
            logger.d("Native ad impression for Moloco placement: $placementId")
            listener?.onAdImpression()
        }

        override fun onGeneralClickHandled() {
            logger.d("Native ad clicked for Moloco placement: $placementId")
            listener?.onAdClicked()
        }
    }
}
