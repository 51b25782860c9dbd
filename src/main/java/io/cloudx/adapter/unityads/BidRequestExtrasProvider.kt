/*
 * Obtains a Unity Ads bid token and hands it to CloudX as bid request extras. provideExtras
 * refuses when Unity Ads is not initialized, then builds a TokenConfiguration for the converted ad
 * format with CloudX mediation info and asks Unity Ads for a token asynchronously. The listener
 * then receives either a map holding the token under "bid_token" or an error.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.TokenConfiguration
import com.unity3d.ads.UnityAds
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.toCloudXError

/**
 * Provides the Unity Ads bid token.
 */
@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    /**
     * Tells Unity Ads who the mediator is. The last value matches MetadataProvider.adapterVersion.
     */
    private fun mediationInfo(sdkVersion: String) = MediationInfo(
        "cloudx",
        sdkVersion,
        AdapterVersion
    )

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val listener = params.listener
        val logger = params.logger
        val adFormat = params.adFormat

        // Checked before any token request, so a call made before Initializer succeeds fails at
        // once with ADAPTER_NOT_INITIALIZED instead of waiting on Unity Ads.
        if (!UnityAds.isInitialized()) {
            logger.w("Unity Ads not initialized, cannot provide bid token")
            listener.onExtrasProvisionFailed(
                toCloudXError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, "Unity Ads not initialized")
            )
            return
        }

        val unityFormat = adFormat.toUnityAdFormat()

        val tokenConfig = TokenConfiguration.Builder(unityFormat)
            .withMediationInfo(mediationInfo(params.sdkVersion))
            .build()

        logger.d("Requesting Unity Ads bid token for format: ${adFormat.name}")

        // The token arrives in a callback, so provideExtras returns before the listener hears
        // anything; a null token is reported as ADAPTER_INTERNAL_ERROR rather than as an empty
        // extras map.
        UnityAds.getToken(tokenConfig) { token ->
            if (token != null) {
                logger.d("Bid token collected successfully")
                listener.onExtrasProvided(
                    mapOf(
                        "bid_token" to token
                    )
                )
            } else {
                logger.e("Bid token is null")
                listener.onExtrasProvisionFailed(
                    toCloudXError(
                        CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                        "Unity bid token is null"
                    )
                )
            }
        }
    }
}
