/*
 * Each create call returns a new MetaNativeAdapter, passing context, server extras, local extras,
 * adm, listener and logger straight from the params.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

@Keep
object NativeFactory : CloudXNativeAdAdapterFactory() {
    /**
     * Local extras are forwarded here, unlike in the Google waterfall native factory.
     */
    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter = MetaNativeAdapter(
        context = params.context,
        serverExtras = params.serverExtras,
        localExtras = params.localExtras,
        adm = params.adm,
        listener = params.listener,
        logger = params.logger,
    )
}
