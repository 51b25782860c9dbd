package io.cloudx.adapter.vungle

import androidx.annotation.Keep

import com.vungle.ads.BidTokenCallback
import com.vungle.ads.VungleAds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.toCloudXError

/**
 * Keep stops code shrinking from removing or renaming this object.
 */
@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider {

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger: CloudXLogger = params.logger
        logger.d("Requesting Vungle bid token")

        // The token arrives through this callback, so provideExtras can return before the listener
        // hears of either outcome.
        VungleAds.getBiddingToken(params.context, object : BidTokenCallback {
            override fun onBidTokenCollected(bidToken: String) {
                logger.d("Bid token collected successfully")
                params.listener.onExtrasProvided(mapOf("bid_token" to bidToken))
            }

            override fun onBidTokenError(errorMessage: String) {
                logger.e("Bid token collection failed: $errorMessage")
                // A Vungle token failure is reported as an adapter internal error, with Vungle's
                // message kept in the text.
                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Vungle bid token error: $errorMessage"
                    )
                )
            }
        })
    }
}
