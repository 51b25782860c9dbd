/*
 * Builds a MagniteAdViewAdapter for each CloudX ad view request by copying context, adm, server
 * extras, requested size, listener and logger from the params, and keeps no state between calls.
 */
package io.cloudx.adapter.magnite

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        return MagniteAdViewAdapter(
            context = params.context,
            adm = params.adm,
            serverExtras = params.serverExtras,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger
        )
    }
}
