/*
 * Asks the Moloco SDK for a bid token without blocking and reports the result to the listener in
 * params. Success delivers a Bundle, and any Moloco error becomes an adapter-internal CloudX
 * error.
 */
package io.cloudx.adapter.moloco

import android.os.Bundle

import androidx.annotation.Keep

import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoBidTokenListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.toCloudXError

/**
 * Collects Moloco's bid token and hands it to the listener under the `bid_token` key.
 */
@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {
    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        // The application context is passed instead of the caller's, so the token request is not
        // tied to an Activity's lifecycle.
        val context = params.context.applicationContext
        logger.d("Requesting Moloco bid token")

        Moloco.getBidToken(context, object : MolocoBidTokenListener {
            // Each result goes to exactly one listener method: a null error counts as success, and
            // the token is forwarded as given, even if empty.
            override fun onBidTokenResult(bidToken: String, error: MolocoAdError.ErrorType?) {
                if (error == null) {
                    logger.d("Bid token collected successfully")
                    params.listener.onExtrasProvided(
                        Bundle().apply { putString("bid_token", bidToken) }
                    )
                } else {
                    val message = "Moloco bid token error: ${error.description}"
                    logger.e(message)
                    params.listener.onExtrasProvisionFailed(
                        CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(message)
                    )
                }
            }
        })
    }
}
