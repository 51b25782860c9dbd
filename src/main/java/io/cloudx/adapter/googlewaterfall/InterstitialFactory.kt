/*
 * Builds a new GoogleWaterfallInterstitialAdapter on every create call, passing only the listener
 * and logger taken from the params.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {

    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return GoogleWaterfallInterstitialAdapter(params.listener, params.logger)
    }
}
