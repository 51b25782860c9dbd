/*
 * Collects a Pangle bid token for a pending bid and hands it to the CloudX listener as a Bundle.
 * The Pangle SDK must already be initialized. A PAGBiddingRequest is built with the ADX id, a
 * banner size for banner and MREC formats, and the ad unit's placement as slot id when one exists.
 * PAGSdk then returns the token asynchronously.
 */
package io.cloudx.adapter.pangle

import android.os.Bundle

import androidx.annotation.Keep

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.toCloudXError

import org.json.JSONObject

@Keep
internal object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val context = params.context

        // Without a successful init there is no token to fetch, so the listener gets
        // ADAPTER_NOT_INITIALIZED and nothing else happens.
        if (!PAGSdk.isInitSuccess()) {
            logger.e("Pangle SDK not initialized, cannot get bid token")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Pangle SDK not initialized"
                )
            )
            return
        }

        // This is null when the ad unit has no configured placement, and the request then goes out
        // without a slot id.
        val slotId = params.serverExtras.getPanglePlacementIdForAdUnit(params.adUnitId)

        val request = PAGBiddingRequest().apply {
            setAdxId(PANGLE_ADX_ID)
            // Only BANNER and MREC map to a size; for any other format bannerSize is left unset.
            params.adFormat.toPAGBannerSize()?.let { bannerSize = it }

            // Set slot_id from a placement configured on this ad unit if available.
            slotId?.let {
                setSlotId(it)
                logger.d("Set slot ID on bidding request: $it")
            } ?: logger.d("No placement available for bidding request ad unit: ${params.adUnitId}")
        }

        logger.d("Bidding request: adxId=312, slotId=$slotId, bannerSize=${request.bannerSize}")

        // The token arrives in this callback, so extras are delivered after provideExtras has
        // already returned.
        PAGSdk.getBiddingToken(context, request, object : BiddingTokenCallback {
            override fun onBiddingTokenCollected(biddingToken: String) {
                logger.d("Bid token collected (${biddingToken.length} chars)")

                // bid_token is always set; target_region is added only when the token yields a
                // non-empty value.
                val extras = Bundle().apply {
                    putString("bid_token", biddingToken)
                }

                // Parse target_region from bid token
                parseTargetRegion(biddingToken, logger)?.let { region ->
                    logger.d("Parsed target_region=$region from bid token")
                    extras.putString("target_region", region)
                } ?: logger.d("No target_region found in bid token")

                logger.d("Providing extras: keys=${extras.keySet()}")

                params.listener.onExtrasProvided(extras)
            }
        })
    }

    /**
     * Reads the token as JSON. A token that is not JSON, lacks the key or holds an empty string
     * all give null, e.g. {"target_region":""} returns null.
     */
    private fun parseTargetRegion(bidToken: String, logger: CloudXLogger): String? {
        return try {
            JSONObject(bidToken).optString("target_region").takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            logger.d("Could not parse target_region from bid token")
            null
        }
    }

    private fun CloudXAdFormat.toPAGBannerSize() = when (this) {
        CloudXAdFormat.BANNER -> PAGBannerSize.BANNER_W_320_H_50
        CloudXAdFormat.MREC -> PAGBannerSize.BANNER_W_300_H_250
        else -> null
    }
}
