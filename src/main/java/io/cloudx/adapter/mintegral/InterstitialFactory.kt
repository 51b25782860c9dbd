/*
 * Creates a Mintegral interstitial adapter for each request, passing the context, server extras,
 * markup, listener and logger from the params unchanged.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return MintegralInterstitialAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.listener,
            params.logger
        )
    }
}
