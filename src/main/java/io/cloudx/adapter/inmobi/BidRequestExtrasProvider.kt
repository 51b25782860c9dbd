/*
 * Supplies the InMobi bid token that CloudX attaches to a bid request. provideExtras runs on the
 * main thread and first checks that the InMobi SDK is initialized. It then asks the SDK for a
 * token, using partner extras from getInMobiExtras. Each call reports exactly one outcome to the
 * listener: either a failure or a one-entry map.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep

import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    /**
     * MAIN tells the CloudX SDK which thread provideExtras has to be called on.
     */
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.MAIN

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger

        // Check if SDK is initialized
        if (!InMobiSdk.isSDKInitialized()) {
            logger.e("InMobi SDK not initialized, cannot get bid token")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "InMobi SDK not initialized"
                )
            )
            // Returning here keeps getToken from running against an uninitialized SDK, so the
            // listener hears only this failure.
            return
        }

        // Get bid token from InMobi SDK
        val inMobiExtras = getInMobiExtras(params.sdkVersion)
        logger.d("Requesting InMobi token with partner extras: $inMobiExtras")

        val bidToken = InMobiSdk.getToken(inMobiExtras, null)

        // A null token and an empty token both count as failure, so a blank token is never
        // forwarded.
        if (bidToken.isNullOrEmpty()) {
            logger.w("InMobi bid token is null or empty")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "InMobi bid token is null or empty"
                )
            )
        } else {
            logger.d("Bid token collected successfully")
            // The token goes out under the key bid_token, the only entry in the map.
            params.listener.onExtrasProvided(mapOf("bid_token" to bidToken))
        }
    }
}
