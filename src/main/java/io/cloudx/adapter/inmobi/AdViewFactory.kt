/*
 * Builds the InMobi banner adapter for CloudX: create passes every field of the supplied params,
 * unchanged and in constructor order, to a new InMobiAdViewAdapter.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {

    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter =
        InMobiAdViewAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.adViewSize,
            params.listener,
            params.logger,
            params.sdkVersion,
        )
}
