/*
 * Supplies the Verve bid token and HyBid SDK version as extras for a bid request. It reports an
 * internal adapter error instead when HyBid yields no usable signal.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import net.pubnative.lite.sdk.HyBid

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.ANY

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger

        // Any exception from HyBid is logged and turned into null, so a thrown error takes the
        // same failure path as a missing or blank signal.
        val signal = runCatching {
            HyBid.getEncodedCustomRequestSignalData()
        }.getOrElse {
            logger.e("Failed to collect request signal: ${it.message}")
            null
        }

        if (signal.isNullOrBlank()) {
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Request signal is null or empty")
            )
            return
        }

        // This point is reached only with a non-blank token, and the map always holds exactly
        // these two keys.
        params.listener.onExtrasProvided(
            mapOf(
                EXTRA_BID_TOKEN to signal,
                EXTRA_SDK_VERSION to verveHybidSdkVersion()
            )
        )
    }
}
