/*
 * Asks the MobileFuse SDK for a bidding token and hands it to the listener in params, together
 * with an SDK version. The token request carries the current privacy preferences and
 * Initializer.testMode. That flag stays false until Initializer has run its first initialization,
 * so initialization should come first for test mode to apply. The listener hears back
 * asynchronously: a two-key map on success, or an adapter internal error that carries the SDK's
 * message on failure.
 */
package io.cloudx.adapter.mobilefuse

import android.content.Context
import androidx.annotation.Keep
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.internal.MobileFuseBiddingTokenProvider
import com.mobilefuse.sdk.internal.MobileFuseBiddingTokenRequest
import com.mobilefuse.sdk.internal.TokenGeneratorListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

/**
 * Requests a bidding token from the MobileFuse SDK to include in the auction request.
 */
@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    /**
     * Tells the host to call provideExtras on a background thread rather than the main thread.
     */
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement = CloudXAdapterThreadRequirement.BACKGROUND

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val context: Context = params.context

        logger.d("Requesting MobileFuse bidding token")

        val tokenRequest = MobileFuseBiddingTokenRequest(
            MobileFuse.getPrivacyPreferences(),
            Initializer.testMode
        )

        MobileFuseBiddingTokenProvider.getToken(tokenRequest, context, object : TokenGeneratorListener {
            override fun onTokenGenerated(token: String) {
                logger.d("MobileFuse bid token collected")
                // A blank version from the SDK is replaced by the MobileFuseSdkVersion constant.
                val sdkVersion = MobileFuse.getSdkVersion().ifBlank { MobileFuseSdkVersion }
                // The auction request reads these two keys, bid_token and sdk_version.
                val extras = mapOf(
                    "bid_token" to token,
                    "sdk_version" to sdkVersion
                )
                params.listener.onExtrasProvided(extras)
            }

            override fun onTokenGenerationFailed(errorMessage: String) {
                logger.w("MobileFuse bid token generation failed: $errorMessage")
                // Every token failure maps to ADAPTER_INTERNAL_ERROR, and the SDK's text goes into
                // the message.
                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "MobileFuse token generation failed: $errorMessage"
                    )
                )
            }
        })
    }
}
