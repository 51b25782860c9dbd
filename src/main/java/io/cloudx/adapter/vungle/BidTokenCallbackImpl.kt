/*
 * Passes the result of Vungle bid-token collection to the CloudX extras listener. A collected
 * token reaches the listener as a one-entry Bundle, and a failure reaches it as an
 * adapter-internal CloudX error.
 */
package io.cloudx.adapter.vungle

import android.os.Bundle
import com.vungle.ads.BidTokenCallback
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.toCloudXError

class BidTokenCallbackImpl(
    private val logger: CloudXLogger,
    private val params: CloudXAdapterBidExtrasParams
) : BidTokenCallback {

    override fun onBidTokenCollected(bidToken: String) {
        logger.d("Bid token collected successfully")
        // Create a Bundle to pass the bid token to the extras listener
        val extras = Bundle().apply {
            // Whoever reads these extras must use this exact "bid_token" key, so renaming it
            // breaks token hand-off.
            putString("bid_token", bidToken)
        }
        params.listener.onExtrasProvided(extras)
    }

    override fun onBidTokenError(errorMessage: String) {
        logger.e("Bid token collection failed: $errorMessage")
        // The failure path sends no Bundle at all; the Vungle message is kept only inside the
        // error text.
        params.listener.onExtrasProvisionFailed(
            CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                "Vungle bid token error: $errorMessage"
            )
        )
    }
}
