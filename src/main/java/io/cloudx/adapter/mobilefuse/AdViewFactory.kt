/*
 * Builds a new MobileFuseAdViewAdapter on each create call. Context, server extras, bid markup,
 * size, listener and logger are copied straight from the parameters.
 */
package io.cloudx.adapter.mobilefuse

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

/**
 * Creates the MobileFuse banner adapter.
 */
@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        // Nothing is checked here. A missing placement ID shows up only when load runs.
        return MobileFuseAdViewAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger
        )
    }
}
