/*
 * Asks MagniteSDK for a bid token synchronously and hands it to the CloudX listener in a Bundle
 * under the key "bid_token". An empty token or an exception ends in onExtrasProvisionFailed with
 * ADAPTER_INTERNAL_ERROR. The object holds no state, so each call stands alone.
 */
package io.cloudx.adapter.magnite

import android.os.Bundle

import androidx.annotation.Keep

import com.magnite.sdk.adsbase.MagniteSDK

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.toCloudXError

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val listener = params.listener
        logger.d("Requesting Magnite bid token")

        try {
            val bidToken: String = MagniteSDK.getBidToken()
            // Returning here keeps an empty token out of the Bundle, and the failure callback is
            // the only listener call on this path.
            if (bidToken.isEmpty()) {
                logger.w("Magnite bid token is null or empty")
                listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Magnite bid token is null or empty"
                    )
                )
                return
            }

            logger.d("Bid token collected successfully")
            val extras = Bundle().apply {
                putString("bid_token", bidToken)
            }
            listener.onExtrasProvided(extras)
        } catch (e: Exception) {
            logger.e("Failed to get Magnite bid token: ${e.message}")
            listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "Failed to get Magnite bid token: ${e.message}"
                )
            )
        }
    }
}
