/*
 * Returns a new TaurusX rewarded adapter for each create call, passing through context, bid
 * markup, server extras, the reward value, listener and logger without changing them.
 */
package io.cloudx.adapter.taurusx

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return TaurusXRewardedAdapter(
            context = params.context,
            adm = params.adm,
            serverExtras = params.serverExtras,
            reward = params.reward,
            listener = params.listener,
            logger = params.logger
        )
    }
}
