/*
 * Builds a MagniteInterstitialAdapter for each CloudX interstitial request by copying context,
 * adm, server extras, listener and logger from the params; unlike the ad view factory, it passes
 * no size.
 */
package io.cloudx.adapter.magnite

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return MagniteInterstitialAdapter(
            context = params.context,
            adm = params.adm,
            serverExtras = params.serverExtras,
            listener = params.listener,
            logger = params.logger
        )
    }
}
