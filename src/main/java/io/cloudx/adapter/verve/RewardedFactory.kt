/*
 * Builds a Verve rewarded adapter for each request by passing the context, bid markup, reward,
 * listener and logger from the CloudX parameters straight through.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter =
        VerveRewardedAdapter(
            context = params.context,
            adm = params.adm,
            reward = params.reward,
            listener = params.listener,
            logger = params.logger
        )
}
