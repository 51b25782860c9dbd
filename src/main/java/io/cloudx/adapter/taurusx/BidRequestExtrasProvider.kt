/*
 * Supplies a TaurusX bid token for a CloudX bid request. It first checks that the TaurusX SDK is
 * initialized and that the ad unit has a placement ID, and either failure is reported through
 * onExtrasProvisionFailed at once. Otherwise BidManager returns the token in a callback, and only
 * then does the listener get a failure or a Bundle holding the token.
 */
package io.cloudx.adapter.taurusx

import android.os.Bundle
import androidx.annotation.Keep
import com.taurusx.tax.api.BidManager
import com.taurusx.tax.api.TaurusXAds
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {
    /**
     * CloudX is told to call provideExtras off the main thread.
     */
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger

        // Ensure SDK is initialized
        if (!TaurusXAds.isInitialized()) {
            val errorMsg = "TaurusX SDK not initialized, cannot get bid token"
            logger.e(errorMsg)
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMsg)
            )
            return
        }

        // The lookup is keyed by the ad unit, so an ad unit with no mapped placement gives null or
        // empty and fails as invalid server extras.
        val placementId = params.serverExtras.getTaurusXPlacementIdForAdUnit(params.adUnitId)
        if (placementId.isNullOrEmpty()) {
            val errorMsg = "TaurusX placement ID is missing for ad unit: ${params.adUnitId}"
            logger.e(errorMsg)
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg)
            )
            return
        }

        logger.d("Collecting TaurusX bid token for placement: $placementId")

        // Get bid token asynchronously
        BidManager.getInstance().getToken(placementId) { bidToken ->
            if (bidToken.isNullOrEmpty()) {
                val errorMsg = "TaurusX bid token is null or empty"
                logger.w(errorMsg)
                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(errorMsg)
                )
            } else {
                logger.d("TaurusX bid token collected successfully")
                // Pass the bid token via extras
                val extras = Bundle().apply {
                    // The token is stored under the key bid_token, so whatever reads these extras
                    // must use the same key.
                    putString("bid_token", bidToken)
                }
                params.listener.onExtrasProvided(extras)
            }
        }
    }
}
