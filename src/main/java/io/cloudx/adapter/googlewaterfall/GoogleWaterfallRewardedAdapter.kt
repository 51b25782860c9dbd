/*
 * Every rewarded request to this partner fails: load and show each send
 * ADAPTER_INVALID_CONFIGURATION to the listener, readiness is always false, and destroy drops the
 * listener.
 */
package io.cloudx.adapter.googlewaterfall

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * `googleWaterfall` is a banner / MREC-only partner. Rewarded placements
 * are not supported; load and show surface a configuration error to the
 * listener and do nothing else.
 */
class GoogleWaterfallRewardedAdapter(
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

    override fun load(params: CloudXAdapterLoadParams) {
        logger.w("Rewarded load requested but googleWaterfall does not support fullscreen")
        listener?.onAdError(
            CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError(
                "googleWaterfall supports banner/MREC only",
            )
        )
    }

    override fun show(params: CloudXAdapterShowParams) {
        listener?.onAdError(
            CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError(
                "googleWaterfall supports banner/MREC only",
            )
        )
    }

    /**
     * Fixed at false because load never obtains an ad.
     */
    override fun isAdReady(): Boolean = false

    /**
     * With the listener cleared, later load calls only log the warning and later show calls do
     * nothing.
     */
    override fun destroy() {
        listener = null
    }
}
