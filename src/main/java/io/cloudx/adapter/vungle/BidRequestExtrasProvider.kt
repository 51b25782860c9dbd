/*
 * Fetches a Vungle bidding token whenever the CloudX SDK asks this provider for bid request
 * extras.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep

import com.vungle.ads.VungleAds

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger: CloudXLogger = params.logger
        logger.d("Requesting Vungle bid token")

        // provideExtras returns without waiting, and the token arrives later in
        // BidTokenCallbackImpl, which is handed the logger and params.
        VungleAds.getBiddingToken(params.context, BidTokenCallbackImpl(logger, params))
    }
}
