/*
 * Builds a new UnityAdsRewardedAdapter on every create call from the CloudX params, forwarding the
 * configured reward along with server extras, ad markup, listener, logger and SDK version.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

/**
 * Factory that creates Unity Ads rewarded adapter instances.
 */
@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return UnityAdsRewardedAdapter(
            serverExtras = params.serverExtras,
            adm = params.adm,
            reward = params.reward,
            listener = params.listener,
            logger = params.logger,
            sdkVersion = params.sdkVersion
        )
    }
}
