/*
 * Builds the Mintegral ad view adapter, passing the context, server extras, markup, view size,
 * listener and logger from the params unchanged.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter = MintegralAdViewAdapter(
        params.context,
        params.serverExtras,
        params.adm,
        params.adViewSize,
        params.listener,
        params.logger
    )
}
