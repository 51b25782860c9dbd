/*
 * Singleton factory that the CloudX SDK calls to build a Moloco native adapter from generic
 * parameters. It forwards the server extras, bid markup, listener and logger unchanged, and
 * derives the in-ad-view flag from local extras.
 */
package io.cloudx.adapter.moloco

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

/**
 * Factory for creating Moloco native ad adapters.
 */
@Keep
object NativeFactory : CloudXNativeAdAdapterFactory() {
    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter =
        MolocoNativeAdapter(
            serverExtras = params.serverExtras,
            isNativeInAdView = params.localExtras.isNativeInAdView(),
            adm = params.adm,
            listener = params.listener,
            logger = params.logger,
        )
}
