/*
 * Creates a new Bigo interstitial adapter for each request, passing along the server extras, ad
 * markup, SDK version, listener and logger from the CloudX params.
 */
package io.cloudx.adapter.bigo

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return BigoInterstitialAdapter(
            params.serverExtras,
            params.adm,
            params.sdkVersion,
            params.listener,
            params.logger
        )
    }
}
