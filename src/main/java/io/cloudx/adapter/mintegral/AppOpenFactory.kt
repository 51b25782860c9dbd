/*
 * Builds the Mintegral app-open adapter from the params; unlike the other factories here, it
 * passes no context, only server extras, markup, listener and logger.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterFactory
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterParams

@Keep
object AppOpenFactory : CloudXAppOpenAdapterFactory() {
    override fun create(params: CloudXAppOpenAdapterParams): CloudXAppOpenAdapter = MintegralAppOpenAdapter(
        params.serverExtras,
        params.adm,
        params.listener,
        params.logger
    )
}
