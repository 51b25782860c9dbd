/*
 * Builds a new VungleInterstitialAdapter on each create call. The request's context, server
 * extras, adm, listener and logger are passed straight through. The factory keeps no state of its
 * own.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter =
        VungleInterstitialAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
}
