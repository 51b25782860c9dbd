/*
 * Builds a new PangleRewardedAdapter on every create call, passing the ad unit id, server extras,
 * adm, reward, listener and logger through unchanged.
 */
package io.cloudx.adapter.pangle

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter = PangleRewardedAdapter(
        adUnitId = params.adUnitId,
        serverExtras = params.serverExtras,
        adm = params.adm,
        reward = params.reward,
        listener = params.listener,
        logger = params.logger
    )
}
