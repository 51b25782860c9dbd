/*
 * Creates a new Bigo rewarded adapter for each request, passing along the CloudX params, which
 * include the reward, unlike the interstitial factory.
 */
package io.cloudx.adapter.bigo

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return BigoRewardedAdapter(
            params.serverExtras,
            params.adm,
            params.reward,
            params.sdkVersion,
            params.listener,
            params.logger
        )
    }
}
