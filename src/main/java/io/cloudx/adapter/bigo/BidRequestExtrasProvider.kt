/*
 * Supplies the Bigo bidder token as bid-request extras for a CloudX auction. The work runs off the
 * main thread. It reports failure when Bigo is not ready, the token is missing or the call throws.
 * Otherwise it hands back a Bundle holding the token.
 */
package io.cloudx.adapter.bigo

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError
import sg.bigo.ads.BigoAdSdk

@Keep
internal object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {
    /**
     * Declares that provideExtras must run off the main thread, since it calls the Bigo SDK and
     * waits for the token.
     */
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger

        // Stop early with ADAPTER_NOT_INITIALIZED before any call into the Bigo SDK.
        if (!isBigoSdkInitialized(logger)) {
            logger.e("Bigo Ads SDK not initialized, cannot get bid token")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Bigo Ads SDK not initialized"),
            )
            return
        }

        logger.d("Requesting Bigo Ads bidder token for format ${params.adFormat.name}")

        try {
            val bidToken = BigoAdSdk.getBidderToken()
            // A null token and an empty token are both reported as ADAPTER_INTERNAL_ERROR rather
            // than passed on.
            if (bidToken.isNullOrEmpty()) {
                logger.w("Bigo Ads bid token is null or empty")
                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Bigo Ads bid token is null or empty"),
                )
            } else {
                logger.d("Bid token collected successfully")
                // The token goes into a fresh Bundle under the key bid_token.
                params.listener.onExtrasProvided(Bundle().apply { putString("bid_token", bidToken) })
            }
        } catch (e: Exception) {
            logger.e("Failed to get Bigo Ads bidder token", e)
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Failed to get Bigo Ads bidder token", e),
            )
        }
    }
}
