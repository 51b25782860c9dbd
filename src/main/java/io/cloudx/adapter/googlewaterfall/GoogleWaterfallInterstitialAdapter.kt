/*
 * Rejects every interstitial request because this adapter serves banner and MREC only. load and
 * show each report one invalid-configuration error. isAdReady is constant false, and destroy drops
 * the listener so later calls report nothing.
 */
package io.cloudx.adapter.googlewaterfall

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

internal class GoogleWaterfallInterstitialAdapter(
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXInterstitialAdapter() {

    // googleWaterfall is banner/MREC only; fullscreen requests fail with a configuration error.
    override fun load(params: CloudXAdapterLoadParams) {
        logger.w("Interstitial load requested but googleWaterfall does not support fullscreen")
        listener?.onAdError(
            CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError("googleWaterfall supports banner/MREC only"),
        )
    }

    override fun show(params: CloudXAdapterShowParams) {
        listener?.onAdError(
            CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError("googleWaterfall supports banner/MREC only"),
        )
    }

    /**
     * Nothing is ever loaded, so there is never an ad to show.
     */
    override fun isAdReady(): Boolean = false

    override fun destroy() {
        listener = null
    }
}
