package io.cloudx.adapter.cloudx

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterMetaData
import io.cloudx.sdk.adapter.CloudXContextProvider
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

/**
 * Kept through code shrinking so this object and its name survive minification.
 */
@Keep
object RewardedFactory : CloudXRewardedAdapterFactory,
    CloudXAdapterMetaData by CloudXAdapterMetaData("cloudx-version") {
    /**
     * The ad is built from the context, adm, reward and listener alone; adUnitId and serverExtras
     * are not passed on.
     */
    override fun create(
        contextProvider: CloudXContextProvider,
        adUnitId: String,
        adm: String,
        serverExtras: Bundle,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener,
    ): CloudXRewardedAdapter = StaticBidRewarded(
        context = contextProvider.context,
        adm = adm,
        reward = reward,
        listener = listener,
    )
}
