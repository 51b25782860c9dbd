/*
 * Builds a Verve interstitial adapter for each request by passing the context, bid markup,
 * listener and logger from the CloudX parameters straight through.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter =
        VerveInterstitialAdapter(
            context = params.context,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
}
