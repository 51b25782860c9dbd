/*
 * Builds a new MobileFuseInterstitialAdapter on each create call, passing the parameters through
 * unchanged.
 */
package io.cloudx.adapter.mobilefuse

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

/**
 * Factory used by CloudX core to instantiate the MobileFuse interstitial adapter.
 */
@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        // The banner factory passes a size, but this one does not. The interstitial adapter
        // receives only context, extras, markup, listener and logger.
        return MobileFuseInterstitialAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
    }
}
