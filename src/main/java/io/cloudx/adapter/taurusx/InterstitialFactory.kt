/*
 * Creates a new TaurusX interstitial adapter on every create call, forwarding context, bid markup,
 * server extras, listener and logger from the CloudX params unchanged; the object itself holds no
 * state.
 */
package io.cloudx.adapter.taurusx

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return TaurusXInterstitialAdapter(
            context = params.context,
            adm = params.adm,
            serverExtras = params.serverExtras,
            listener = params.listener,
            logger = params.logger
        )
    }
}
