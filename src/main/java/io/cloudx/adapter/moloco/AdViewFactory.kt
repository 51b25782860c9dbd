/*
 * Builds the Moloco banner or MREC adapter for CloudX by passing each field of the supplied params
 * straight into a new MolocoAdViewAdapter.
 */
package io.cloudx.adapter.moloco

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter =
        MolocoAdViewAdapter(
            params.context,
            params.adUnitId,
            params.serverExtras,
            params.adm,
            params.adViewSize,
            params.listener,
            params.logger,
        )
}
