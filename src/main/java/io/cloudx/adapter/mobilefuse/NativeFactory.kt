/*
 * A kept factory object that builds one MobileFuse native adapter per call, passing the context,
 * server extras, ad markup, listener and logger straight from the CloudX params.
 */
package io.cloudx.adapter.mobilefuse

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

@Keep
internal object NativeFactory : CloudXNativeAdAdapterFactory() {

    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter {
        return MobileFuseNativeAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
    }
}
