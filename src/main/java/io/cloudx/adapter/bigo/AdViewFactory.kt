/*
 * Builds the Bigo banner ad-view adapter from the parameters the CloudX SDK passes in, copying
 * each field across unchanged.
 */
package io.cloudx.adapter.bigo

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
internal object AdViewFactory : CloudXAdViewAdapterFactory() {
    /**
     * Each call returns a fresh adapter, so ad views share no adapter state.
     */
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter =
        BigoAdViewAdapter(
            serverExtras = params.serverExtras,
            adm = params.adm,
            adViewSize = params.adViewSize,
            sdkVersion = params.sdkVersion,
            listener = params.listener,
            logger = params.logger,
        )
}
