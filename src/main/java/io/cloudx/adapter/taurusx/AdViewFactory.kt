/*
 * Builds a TaurusX banner adapter for each CloudX ad-view request by passing the request's
 * context, bid markup, server extras, size, listener and logger straight through, keeping no state
 * between calls.
 */
package io.cloudx.adapter.taurusx

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        return TaurusXAdViewAdapter(
            context = params.context,
            adm = params.adm,
            serverExtras = params.serverExtras,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger
        )
    }
}
