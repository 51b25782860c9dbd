/*
 * Serves a banner or MREC from an AdView that the prefetch worker has already loaded. load
 * validates the extras and bid, takes the cached view from the worker, detaches it and hands it to
 * the listener. The installed callbacks then forward clicks, expand/collapse and the impression.
 * The impression is reported once, preferably from the paid event with revenue, otherwise from a
 * timer that onAdImpression starts.
 */
package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class GoogleWaterfallAdViewAdapter(
    private val adm: String,
    private val serverExtras: Bundle,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val fallbackGraceMs: Long = ILRD_FALLBACK_GRACE_MS,
) : CloudXAdViewAdapter() {

    /**
     * SupervisorJob stops one failed child from cancelling the scope. destroy cancels the whole
     * scope, so a pending fallback timer cannot emit after it.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())
    private var servedAdView: AdView? = null
    /**
     * The paid-event listener and the fallback timer share this flag, and whichever flips it first
     * reports the impression. It is never reset, so each adapter reports at most one impression.
     */
    private val impressionFired = AtomicBoolean(false)
    private var fallbackJob: Job? = null

    /**
     * Each failed check reports one error and returns, in this order: missing ad_unit_id, adm not
     * equal to it, no worker, unit not provisioned, then cache miss as no fill.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        val adUnitId = serverExtras.getAdUnitId()
        if (adUnitId.isNullOrBlank()) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Google Ads ad_unit_id is null or empty",
                ),
            )
            return
        }

        if (adm != adUnitId) {
            logger.w("AdViewAdapter.load adm/serverExtras mismatch: adm=$adm serverExtras.ad_unit_id=$adUnitId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Bid adm $adm does not match server ad_unit_id $adUnitId",
                ),
            )
            return
        }

        val worker = WorkerHolder.get()
        if (worker == null) {
            logger.w("AdViewAdapter.load called but no GooglePrefetchWorker running")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("GooglePrefetchWorker not running"),
            )
            return
        }

        if (!worker.hasAdUnit(adUnitId)) {
            logger.w("AdViewAdapter.load unknown ad_unit_id=$adUnitId (not provisioned)")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "ad_unit_id $adUnitId not provisioned for prefetch",
                ),
            )
            return
        }

        val adView = worker.acquireForLoad(adUnitId, AdView::class.java)
        if (adView == null) {
            logger.d("AdViewAdapter cache miss for $adUnitId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError("No cached fill for $adUnitId"),
            )
            return
        }

        // A prefetched view may still be attached to an old parent. Android allows a view only one
        // parent, so it is detached before the listener places it.
        logger.d("AdViewAdapter cache HIT for $adUnitId")
        (adView.parent as? ViewGroup)?.removeView(adView)
        servedAdView = adView
        // Listeners are installed before onAdLoaded hands the view out.
        installServeListeners(adView)
        listener?.onAdLoaded(adView, Bundle.EMPTY)
    }

    private fun installServeListeners(adView: AdView) {
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            override fun onAdOpened() {
                listener?.onAdExpanded()
            }

            override fun onAdClosed() {
                listener?.onAdCollapsed()
            }

            // ILRD is the primary impression signal. onAdImpression is a fallback:
            // arm a grace timer here. If OnPaidEvent fires first, the timer is
            // cancelled in the paid-event listener. Only if the timer elapses do we
            // emit an impression without revenue data.
            override fun onAdImpression() {
                // A repeated onAdImpression restarts the timer instead of adding a second one.
                // With the default 250 ms, a paid event 100 ms later wins the flag and cancels the
                // job. If no paid event comes, the timer reports an impression with an empty
                // bundle.
                fallbackJob?.cancel()
                fallbackJob = scope.launch {
                    delay(fallbackGraceMs)
                    if (impressionFired.compareAndSet(false, true)) {
                        logger.w(
                            "ILRD OnPaidEvent did not fire within ${fallbackGraceMs}ms; " +
                                "emitting fallback impression. Verify ILRD is enabled on the AdMob account.",
                        )
                        listener?.onAdImpression(Bundle.EMPTY)
                    }
                }
            }
        }

        // ILRD: emit impression as soon as AdMob reports the impression-level revenue.
        // AdValue.valueMicros is in micros of `currencyCode`.
        adView.onPaidEventListener =
            OnPaidEventListener { adValue ->
                if (!impressionFired.compareAndSet(false, true)) return@OnPaidEventListener
                // A paid event that arrives after the fallback has fired stops at the flag check
                // above, so its revenue is never sent.
                fallbackJob?.cancel()
                listener?.onAdImpression(
                    Bundle().apply {
                        putLong("valueMicros", adValue.valueMicros)
                        putString("currencyCode", adValue.currencyCode)
                        putInt("precisionType", adValue.precisionType)
                    },
                )
            }
    }

    /**
     * The timer is cancelled before the scope and the listener is nulled last, so nothing queued
     * can report after destroy.
     */
    override fun destroy() {
        fallbackJob?.cancel()
        fallbackJob = null
        scope.cancel()
        servedAdView?.destroy()
        servedAdView = null
        listener = null
    }
}
