/*
 * Each create call builds a new GoogleWaterfallNativeAdapter from context, adm, server extras,
 * listener and logger copied unchanged from the params; the factory keeps no state between calls.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

@Keep
object NativeFactory : CloudXNativeAdAdapterFactory() {
    /**
     * Unlike the interstitial and rewarded factories, the native adapter also receives the
     * context.
     */
    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter =
        GoogleWaterfallNativeAdapter(
            context = params.context,
            adm = params.adm,
            serverExtras = params.serverExtras,
            listener = params.listener,
            logger = params.logger,
        )
}
