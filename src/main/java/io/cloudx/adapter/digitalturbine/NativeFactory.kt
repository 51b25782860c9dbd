/*
 * Turns CloudX native ad request parameters into a Digital Turbine native adapter, forwarding
 * context, server extras, ad markup, listener and logger unchanged.
 */
package io.cloudx.adapter.digitalturbine

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

@Keep
object NativeFactory : CloudXNativeAdAdapterFactory() {
    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter =
        DigitalTurbineNativeAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.listener,
            params.logger,
        )
}
