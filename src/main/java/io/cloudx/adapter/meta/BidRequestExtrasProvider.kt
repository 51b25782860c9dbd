package io.cloudx.adapter.meta

import android.os.Bundle

import androidx.annotation.Keep

import com.facebook.ads.AdSettings
import com.facebook.ads.BidderTokenProvider

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement

/**
 * Collects Meta's bidder token for bid requests.
 */
@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    // Token collection is requested to run on a background thread.
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    /**
     * A null token is reported as a failure, so a bundle is only ever sent with bidder_token set.
     */
    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val log = params.logger
        val context = params.context

        log.d("Requesting Meta bidder token")

        val bidderToken = BidderTokenProvider.getBidderToken(context)
        if (bidderToken != null) {
            val extras = Bundle().apply {
                putString("bidder_token", bidderToken)
            }
            // The prefix is added only when a non-DEFAULT, non-blank test ad type is set, so
            // normal requests carry bidder_token alone.
            resolveTestAdTypePrefix()?.let {
                extras.putString("test_ad_type_prefix", it)
                log.d("Including test_ad_type_prefix: $it")
            }
            log.d("Bidder token collected successfully")
            params.listener.onExtrasProvided(extras)
        } else {
            log.w("Meta bidder token is null")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "Meta bidder token is null"
                )
            )
        }
    }

    /**
     * Returns the ad type string of Meta's test ad type (set via [AdSettings.setTestAdType]),
     * or null when it is unset, DEFAULT, blank, or cannot be read.
     */
    private fun resolveTestAdTypePrefix(): String? = try {
        AdSettings.getTestAdType()
            ?.takeIf { it != AdSettings.TestAdType.DEFAULT }
            ?.adTypeString
            ?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        // Any error reading the test ad type only drops the prefix and never fails token
        // collection.
        null
    }
}
