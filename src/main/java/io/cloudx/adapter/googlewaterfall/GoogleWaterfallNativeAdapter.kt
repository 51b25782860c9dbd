/*
 * Serves a native ad from a running Google prefetch worker's cache as a CloudX native ad. `load`
 * first checks that the server extras carry a non-blank ad unit id that matches the bid `adm` and
 * that the worker knows that id. Only then does it take a cached `GwNativeAd`. It wires
 * impression, click and paid-event callbacks to the listener before reporting the ad as loaded. An
 * impression latch sits between a delayed fallback impression and the paid-event impression, and
 * `destroy` tears down the latch, the scope, the ad and the listener.
 */
package io.cloudx.adapter.googlewaterfall

import android.content.Context
import android.os.Bundle

import io.cloudx.adapter.googlewaterfall.prefetch.GwNativeAd
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Serves a [GwNativeAd] taken from the Google prefetch cache as a CloudX native ad.
 */
class GoogleWaterfallNativeAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
    /** Grace window for fallback `onAdImpression` if ILRD does not fire. */
    private val fallbackGraceMs: Long = ILRD_FALLBACK_GRACE_MS,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) : CloudXNativeAdAdapter() {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings. The scope is
     * shared with the latch and cancelled in `destroy`.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())
    /**
     * Holds the acquired cached ad so `destroy` can release it; it stays null after any failed
     * load.
     */
    private var wrapper: GwNativeAd? = null
    private val impressionLatch = GoogleWaterfallImpressionLatch(scope, fallbackGraceMs)

    /**
     * The checks run in a fixed order, and each failure sends exactly one `onAdError` and returns
     * before anything is taken from the cache.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        val adUnitId = serverExtras.getAdUnitId()
        if (adUnitId.isNullOrBlank()) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Google Ads ad_unit_id is null or empty"
                )
            )
            return
        }

        // The bid's `adm` must be the same ad unit id the server extras name; a mismatch is
        // treated as invalid extras rather than no fill.
        if (adm != adUnitId) {
            logger.w("Native.load adm/serverExtras mismatch: adm=$adm ad_unit_id=$adUnitId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Bid adm $adm does not match server ad_unit_id $adUnitId"
                )
            )
            return
        }

        val worker = WorkerHolder.get()
        if (worker == null) {
            logger.w("Native.load called but no GooglePrefetchWorker running")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "GooglePrefetchWorker not running"
                )
            )
            return
        }
        if (!worker.hasAdUnit(adUnitId)) {
            logger.w("Native.load unknown ad_unit_id=$adUnitId (not provisioned)")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "ad_unit_id $adUnitId not provisioned for prefetch"
                )
            )
            return
        }

        // A null result here is a cache miss and is reported as no fill, distinct from an unknown
        // ad unit.
        val nativeAd = worker.acquireForLoad(adUnitId, GwNativeAd::class.java)
        if (nativeAd == null) {
            logger.d("Native cache miss for $adUnitId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                    "No cached fill for $adUnitId"
                )
            )
            return
        }
        logger.d("Native cache HIT for $adUnitId")
        wrapper = nativeAd

        // When the ad reports an impression, a fallback impression with an empty Bundle is
        // scheduled to fire after `fallbackGraceMs` in case no paid event arrives.
        nativeAd.onImpression = {
            impressionLatch.scheduleFallback {
                logger.w(
                    "ILRD OnPaidEvent did not fire within ${fallbackGraceMs}ms; " +
                        "emitting fallback impression. Verify ILRD is enabled on the AdMob account."
                )
                listener?.onAdImpression(Bundle.EMPTY)
            }
        }

        nativeAd.onClick = { listener?.onAdClicked() }

        nativeAd.ad.setOnPaidEventListener { adValue ->
            if (!impressionLatch.win()) return@setOnPaidEventListener
            impressionLatch.cancel()
            // The price is stored as micros divided by 1000, so a `valueMicros` of 1,500,000 is
            // stored as 1500.0 under the `adm` key.
            RealizedPriceStoreHolder.get().store(adm, adValue.valueMicros / 1000.0)
            val extras = Bundle().apply {
                putLong("valueMicros", adValue.valueMicros)
                putString("currencyCode", adValue.currencyCode)
                putInt("precisionType", adValue.precisionType)
            }
            listener?.onAdImpression(extras)
        }

        // Sent last, so every callback is attached before the listener sees the ad.
        listener?.onNativeAdLoaded(GoogleWaterfallCloudXNativeAd(nativeAd.ad, logger))
    }

    override fun destroy() {
        // The latch and scope are cancelled first so no pending fallback fires after teardown.
        // Nulling `listener` turns any later callback into a no-op through the `?.` calls.
        impressionLatch.cancel()
        scope.cancel()
        wrapper?.ad?.destroy()
        wrapper = null
        listener = null
    }
}
