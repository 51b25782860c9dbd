/*
 * Loads a MobileFuse native ad and passes a MobileFuseCloudXNativeAd wrapper to the CloudX
 * listener once it loads. The load uses the bid token when adm is non-blank and a plain load
 * otherwise. The adapter and each wrapper share one expired flag, which load resets and the expiry
 * callback sets. A wrapper counts as current only while nativeAd is still the instance it wraps,
 * so a later load or destroy stops it registering views.
 */
package io.cloudx.adapter.mobilefuse

import android.content.Context
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseNativeAd
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

@VisibleForTesting
internal class MobileFuseNativeAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String?,
    internal var listener: CloudXNativeAdAdapterListener?,
    internal val logger: CloudXLogger,
) : CloudXNativeAdAdapter() {

    /**
     * Replaced on every load and cleared by destroy; wrappers compare it by identity to decide
     * whether they are current.
     */
    internal var nativeAd: MobileFuseNativeAd? = null
    /**
     * Shared by reference with every wrapper, so resetting it on a new load also makes older
     * wrappers report not expired.
     */
    internal val expired = AtomicBoolean(false)

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = getMobileFusePlacementId(serverExtras)
        if (placementId.isNullOrEmpty()) {
            val msg = "MobileFuse placement ID is null or empty"
            logger.e(msg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        logger.d("Loading native ad for MobileFuse placement: $placementId")

        // Cleared before the new ad exists so an earlier ad's expiry does not mark the new one
        // expired.
        expired.set(false)
        MobileFuseNativeAd(context, placementId).also { ad ->
            nativeAd = ad
            ad.setListener(createListener(placementId))
            // Null, empty or whitespace-only adm falls back to a plain load.
            if (!adm.isNullOrBlank()) {
                ad.loadAdFromBiddingToken(adm)
            } else {
                ad.loadAd()
            }
        }
    }

    override fun destroy() {
        val placementId = getMobileFusePlacementId(serverExtras)
        logger.d("Destroying native ad for MobileFuse placement: $placementId")
        // The listener is removed and views unregistered before the reference is dropped, which
        // also makes any existing wrapper stop counting as current.
        nativeAd?.setListener(null)
        nativeAd?.unregisterViews()
        nativeAd = null
        listener = null
    }

    private fun createListener(placementId: String) = object : MobileFuseNativeAd.Listener {

        override fun onAdLoaded() {
            val ad = nativeAd
            // Guards the case where no ad is held when the load callback arrives; an internal
            // error is reported instead of a wrapper.
            if (ad == null) {
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Native ad reference lost after load"
                    )
                )
                return
            }

            logger.d("Native ad loaded for MobileFuse placement: $placementId")
            // The wrapped ad stays usable only while the adapter still holds this instance.
            val cxNativeAd = MobileFuseCloudXNativeAd(ad, expired, logger) { nativeAd === ad }
            listener?.onNativeAdLoaded(cxNativeAd)
        }

        override fun onAdNotFilled() {
            logger.d("Native ad not filled for MobileFuse placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError("MobileFuse native not filled")
            )
        }

        override fun onAdRendered() {
            logger.d("Native ad rendered for MobileFuse placement: $placementId")
            listener?.onAdImpression()
        }

        override fun onAdClicked() {
            logger.d("Native ad clicked for MobileFuse placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdExpired() {
            logger.d("Native ad expired for MobileFuse placement: $placementId")
            // The flag is set before the listener runs, so isExpired already reads true inside
            // onAdExpired handlers.
            expired.set(true)
            listener?.onAdExpired()
        }

        override fun onAdError(error: AdError) {
            logger.e("Native ad error for MobileFuse placement $placementId: ${error.name}")
            listener?.onAdError(error.toCloudXError())
        }
    }
}
