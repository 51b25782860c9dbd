/*
 * Supplies the Mintegral bid token for a bid request. It checks that the Mintegral SDK is
 * initialized, maps the ad format to a Mintegral ad type, and asks BidManager for a buyer UID
 * filtered by that type. It then reports to the listener either the token in a Bundle or a CloudX
 * error.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle
import androidx.annotation.Keep
import com.mbridge.msdk.mbbid.out.BidConstants
import com.mbridge.msdk.mbbid.out.BidManager
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    /**
     * Asks the host to call provideExtras on a background thread rather than the main thread.
     */
    override val extrasThreadRequirement = CloudXAdapterThreadRequirement.BACKGROUND

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val context = params.context

        // Fails before touching BidManager, because no token can be fetched from an uninitialized
        // SDK.
        if (!isMintegralSdkInitialized()) {
            logger.e("Mintegral SDK not initialized, cannot get bid token")

            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Mintegral SDK not initialized"
                )
            )
            return
        }

        val adType = params.adFormat.toMintegralBidAdType()

        logger.d("Requesting Mintegral buyer UID for format ${params.adFormat.name} (adType=$adType)")

        try {
            // Uses the application context rather than the passed one, and limits the token to the
            // mapped ad type.
            val buyerUid = BidManager.getBuyerUid(
                context.applicationContext, mapOf(
                    // set bid_filtering
                    BidConstants.BID_FILTER_KEY_AD_TYPE to adType
                )
            )

            // A null or empty UID is reported as a failure rather than sent on as an empty token.
            if (buyerUid.isNullOrEmpty()) {
                logger.w("Mintegral bid token is null or empty")

                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Mintegral bid token is null or empty"
                    )
                )
            } else {
                logger.d("Bid token collected successfully")

                val extras = Bundle().apply {
                    putString("bid_token", buyerUid)
                }

                params.listener.onExtrasProvided(extras)
            }

        } catch (e: Exception) {
            // Any exception from the SDK call becomes an internal error that keeps the cause.
            logger.e("Failed to get Mintegral buyer UID", e)

            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "Failed to get Mintegral buyer UID",
                    e
                )
            )
        }
    }
}
