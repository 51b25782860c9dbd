/*
 * Creates a new GoogleWaterfallRewardedAdapter per call from the listener and logger in the
 * params; that adapter rejects every load and show.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {

    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return GoogleWaterfallRewardedAdapter(params.listener, params.logger)
    }
}
