/*
 * Builds a new UnityAdsInterstitialAdapter on every create call, copying server extras, ad markup,
 * listener, logger and SDK version from the CloudX params; unlike the banner factory, it passes no
 * size.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

/**
 * Factory that creates Unity Ads interstitial adapter instances.
 */
@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return UnityAdsInterstitialAdapter(
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger,
            sdkVersion = params.sdkVersion
        )
    }
}
