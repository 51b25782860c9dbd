/*
 * Turns CloudX interstitial request parameters into a Digital Turbine interstitial adapter by
 * passing each field straight to its constructor.
 */
package io.cloudx.adapter.digitalturbine

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

/**
 * Keep stops code shrinking tools from removing or renaming this object.
 */
@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter =
        DigitalTurbineInterstitialAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.listener,
            params.logger,
        )
}
