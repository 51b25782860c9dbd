/*
 * Builds the Google waterfall app-open adapter for the CloudX SDK by passing the bid markup,
 * server extras, listener and logger from the given params straight into its constructor.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterFactory
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterParams

@Keep
internal object AppOpenFactory : CloudXAppOpenAdapterFactory() {
    override fun create(params: CloudXAppOpenAdapterParams): CloudXAppOpenAdapter =
        GoogleWaterfallAppOpenAdapter(
            adm = params.adm,
            serverExtras = params.serverExtras,
            listener = params.listener,
            logger = params.logger,
        )
}
