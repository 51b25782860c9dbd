/*
 * Builds the Moloco interstitial adapter for CloudX by passing each field of the supplied params
 * straight into a new MolocoInterstitialAdapter.
 */
package io.cloudx.adapter.moloco

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    /**
     * Unlike AdViewFactory, no ad view size is passed here.
     */
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter =
        MolocoInterstitialAdapter(
            params.context,
            params.adUnitId,
            params.serverExtras,
            params.adm,
            params.listener,
            params.logger,
        )
}
