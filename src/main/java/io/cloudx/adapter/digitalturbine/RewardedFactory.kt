/*
 * Turns CloudX rewarded request parameters into a Digital Turbine rewarded adapter, forwarding
 * context, server extras, ad markup, reward, listener and logger in that order.
 */
package io.cloudx.adapter.digitalturbine

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter =
        DigitalTurbineRewardedAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.reward,
            params.listener,
            params.logger,
        )
}
