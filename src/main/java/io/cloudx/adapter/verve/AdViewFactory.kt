/*
 * Builds a Verve banner adapter for each ad-view request by passing the context, bid markup,
 * requested size, listener and logger from the CloudX parameters straight through.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter =
        VerveAdViewAdapter(
            context = params.context,
            adm = params.adm,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger
        )
}
