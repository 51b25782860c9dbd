/*
 * Turns each set of CloudX rewarded adapter parameters into a new MintegralRewardedAdapter,
 * passing the parameters' fields straight to its constructor.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

/**
 * Keeps this object from being removed or renamed when the code is shrunk.
 */
@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
  override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
    return with(params) {
      // Arguments are passed by position, so their order must match the adapter's constructor.
      MintegralRewardedAdapter(context, serverExtras, adm, reward, listener, logger)
    }
  }
}
