package io.cloudx.adapter.pangle

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
internal object AdViewFactory : CloudXAdViewAdapterFactory() {

    /**
     * Each call builds a new adapter from the request params, passing them through unchanged.
     */
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter =
        PangleAdViewAdapter(
            adUnitId = params.adUnitId,
            serverExtras = params.serverExtras,
            adm = params.adm,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger
        )
}
