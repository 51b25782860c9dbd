/*
 * Builds a new Vungle native adapter on each call, passing the CloudX context, server extras, ad
 * markup, listener and logger through unchanged; the factory stores no state.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

@Keep
@Suppress("unused")
object NativeFactory : CloudXNativeAdAdapterFactory() {
    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter {
        return VungleNativeAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.listener,
            params.logger
        )
    }
}
