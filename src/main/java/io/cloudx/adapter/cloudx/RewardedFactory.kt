/*
 * Builds rewarded ad adapters for the SDK by passing context, creative markup, reward and listener
 * from the params into a new StaticBidRewarded.
 */
package io.cloudx.adapter.cloudx

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    /**
     * Each call returns a fresh adapter, since the object itself holds no state.
     */
    override fun create(
        params: CloudXRewardedAdapterParams,
    ): CloudXRewardedAdapter = StaticBidRewarded(
        context = params.context,
        adm = params.adm,
        reward = params.reward,
        listener = params.listener,
    )
}
