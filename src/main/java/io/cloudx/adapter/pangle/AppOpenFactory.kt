package io.cloudx.adapter.pangle

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterFactory
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterParams

@Keep
internal object AppOpenFactory : CloudXAppOpenAdapterFactory() {

    /**
     * Each call builds a fresh adapter; params.context is passed as context, so the
     * adapter gets whatever context the caller supplied.
     */
    override fun create(params: CloudXAppOpenAdapterParams): CloudXAppOpenAdapter =
        PangleAppOpenAdapter(
            context = params.context,
            adUnitId = params.adUnitId,
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
}
