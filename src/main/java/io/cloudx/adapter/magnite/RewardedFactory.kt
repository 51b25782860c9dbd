/*
 * Builds a new MagniteRewardedAdapter for each create call, copying the context, bid markup,
 * server extras, reward, listener and logger straight from the CloudX params.
 */
package io.cloudx.adapter.magnite

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

/**
 * Magnite rewarded ad factory.
 */
@Keep
internal object RewardedFactory : CloudXRewardedAdapterFactory() {

    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter =
        MagniteRewardedAdapter(
            context = params.context,
            adm = params.adm,
            serverExtras = params.serverExtras,
            reward = params.reward,
            listener = params.listener,
            logger = params.logger
        )
}
