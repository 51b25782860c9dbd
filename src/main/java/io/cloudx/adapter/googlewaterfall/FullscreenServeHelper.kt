/*
 * Serves a full-screen Google fill from a prefetch cache and reports each lifecycle step through a
 * FullscreenEmit. load checks the server extras' ad unit against the bid markup and the running
 * prefetch worker, then takes one cached instance through acquire and holds it in ad.
 * scheduleFallbackImpression arms a delayed impression on the shared latch, and onImpressionPaid
 * reports the paid impression only when it wins that latch. destroy and releaseSpentAd drop the
 * held instance and cancel pending fallback work.
 */
package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.google.android.gms.ads.AdValue
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Shared cache lookup, impression latch and paid-event handling for full-screen Google fills.
 */
internal class FullscreenServeHelper<T : Any>(
    private val adm: String,
    private val serverExtras: Bundle,
    private val logger: CloudXLogger,
    private val acquire: (adUnitId: String) -> T?,
    private val emit: FullscreenEmit,
    private val fallbackGraceMs: Long = ILRD_FALLBACK_GRACE_MS,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and destroy cancels the
     * whole scope. The latch is given this scope, so that cancel also reaches anything the latch
     * runs in it.
     */
    private val scope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())
    private val latch = GoogleWaterfallImpressionLatch(scope, fallbackGraceMs)

    var ad: T? = null
        private set

    /**
     * Each failed check emits exactly one error and returns, so onLoaded fires only after a cache
     * hit. For example, adm "a" with ad_unit_id "b" fails at the mismatch check, and the worker is
     * never queried.
     */
    fun load() {
        val adUnitId = serverExtras.getAdUnitId()
        if (adUnitId.isNullOrBlank()) {
            emit.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Google Ads ad_unit_id is null or empty"
                )
            )
            return
        }

        if (adm != adUnitId) {
            logger.w("Fullscreen.load adm/serverExtras mismatch: adm=$adm ad_unit_id=$adUnitId")
            emit.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Bid adm $adm does not match server ad_unit_id $adUnitId"
                )
            )
            return
        }

        val worker = WorkerHolder.get()
        if (worker == null) {
            logger.w("Fullscreen.load called but no GooglePrefetchWorker running")
            emit.onError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "GooglePrefetchWorker not running"
                )
            )
            return
        }

        if (!worker.hasAdUnit(adUnitId)) {
            logger.w("Fullscreen.load unknown ad_unit_id=$adUnitId (not provisioned)")
            emit.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "ad_unit_id $adUnitId not provisioned for prefetch"
                )
            )
            return
        }

        // acquire runs only after all configuration checks pass, so a null here is reported as no
        // fill rather than as bad extras.
        val hit = acquire(adUnitId)
        if (hit == null) {
            logger.d("Fullscreen cache miss for $adUnitId")
            emit.onError(CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError("No cached fill for $adUnitId"))
            return
        }

        logger.d("Fullscreen cache HIT for $adUnitId")
        // ad is set before onLoaded so that isAdReady is already true when the listener reacts.
        ad = hit
        emit.onLoaded()
    }

    /** True when a prefetched GAM instance is held. */
    fun isAdReady() = ad != null

    fun scheduleFallbackImpression() {
        latch.scheduleFallback {
            logger.w(
                "ILRD OnPaidEvent did not fire within $fallbackGraceMs" +
                    "ms; emitting fallback impression. Verify ILRD is enabled on the AdMob account.",
            )
            emit.onImpression(Bundle.EMPTY)
        }
    }

    fun onImpressionPaid(adValue: AdValue) {
        // If the latch is not won, the paid event is dropped: no price is stored and no second
        // impression is emitted.
        if (!latch.win()) return
        latch.cancel()
        // The price is keyed by adm. Dividing micros by 1000 gives the value per thousand
        // impressions: 1,500,000 micros, which is 1.5 currency units, is stored as 1500.0.
        RealizedPriceStoreHolder.get().store(adm, adValue.valueMicros / 1000.0)
        val extras = Bundle().apply {
            putLong("valueMicros", adValue.valueMicros)
            putString("currencyCode", adValue.currencyCode)
            putInt("precisionType", adValue.precisionType)
        }
        emit.onImpression(extras)
    }

    /** Teardown: cancels any pending fallback, drops the ad reference and cancels the scope. */
    fun destroy() {
        // The latch is cancelled before the scope so that no fallback impression can fire after
        // teardown has begun.
        latch.cancel()
        ad = null
        scope.cancel()
    }

    /** Clears [ad] and, if [cancelFallback] is set, stops the pending fallback job. */
    fun releaseSpentAd(cancelFallback: Boolean) {
        // Pass cancelFallback as false to keep a scheduled fallback impression alive after the
        // instance reference is dropped.
        if (cancelFallback) latch.cancel()
        ad = null
    }

    @VisibleForTesting
    internal fun setAdForTest(value: T) {
        ad = value
    }
}
