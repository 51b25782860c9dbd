package io.cloudx.adapter.googlewaterfall

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * AppOpen adapter.
 *
 * AppOpen is fullscreen, so it shares [FullscreenServeHelper]: the helper owns
 * the cache-hit serve and the impression handshake
 * ([FullscreenServeHelper.onImpressionPaid]). AppOpen supplies the `AppOpenAd`
 * type and the wiring only.
 */
internal class GoogleWaterfallAppOpenAdapter(
    private val adm: String,
    private val serverExtras: Bundle,
    private var listener: CloudXAppOpenAdapterListener?,
    private val logger: CloudXLogger,
    fallbackGraceMs: Long = ILRD_FALLBACK_GRACE_MS,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) : CloudXAppOpenAdapter(), FullscreenEmit {

    /**
     * acquire yields null when no worker is running, so that case goes the same way as a
     * cache miss.
     */
    private val helper: FullscreenServeHelper<AppOpenAd> = FullscreenServeHelper(
        adm = adm,
        serverExtras = serverExtras,
        logger = logger,
        acquire = { adUnitId ->
            WorkerHolder.get()?.acquireForLoad(adUnitId, AppOpenAd::class.java)
        },
        emit = this,
        fallbackGraceMs = fallbackGraceMs,
        dispatcher = dispatcher,
    )

    override fun load(params: CloudXAdapterLoadParams) {
        helper.load()
    }

    override fun show(params: CloudXAdapterShowParams) {
        val ad = helper.ad
        // show() before a cache hit, or after the ad was released, reports ADAPTER_AD_NOT_READY.
        if (ad == null) {
            listener?.onAdError(
                toCloudXError(CloudXErrorCode.ADAPTER_AD_NOT_READY, "AppOpen not ready"),
            )
            return
        }
        // Both callbacks are set before show() so no event from the show is missed.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() = onDisplayed()
            override fun onAdClicked() = onClicked()
            override fun onAdImpression() {
                // Fallback impression in case the paid event does not arrive.
                helper.scheduleFallbackImpression()
            }
            override fun onAdDismissedFullScreenContent() {
                onHidden()
                // The fallback is not cancelled here, so an impression still pending at dismissal
                // can still be emitted.
                releaseSpentAd(cancelFallback = false)
            }
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                onError(toCloudXError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, "show failed: ${error.message}"))
                // Keeps any pending fallback impression, as on dismiss; the spent ad is released
                // either way.
                releaseSpentAd(cancelFallback = false)
            }
        }
        // The paid event goes through the helper's handshake, which decides whether this or the
        // fallback emits.
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            helper.onImpressionPaid(adValue)
        }
        ad.show(params.activity)
    }

    override fun isAdReady(): Boolean = helper.isAdReady()

    /**
     * Detach the GMA callbacks from the spent `AppOpenAd` and release it through the helper.
     * [cancelFallback] drops any pending impression fallback — true on [destroy],
     * false on the show-end dismiss/failure paths.
     */
    private fun releaseSpentAd(cancelFallback: Boolean = true) {
        // Callbacks come off the spent ad before the helper releases it, so that ad sends nothing
        // further.
        helper.ad?.apply {
            fullScreenContentCallback = null
            onPaidEventListener = null
        }
        helper.releaseSpentAd(cancelFallback)
    }

    override fun destroy() {
        // On destroy the pending fallback is dropped, unlike the show-end paths.
        releaseSpentAd(cancelFallback = true)
        helper.destroy()
        listener = null
    }

    // -------- FullscreenEmit hooks --------
    override fun onLoaded() {
        listener?.onAdLoaded(Bundle.EMPTY)
    }

    override fun onDisplayed() {
        listener?.onAdDisplayed()
    }

    override fun onImpression(extras: Bundle?) {
        listener?.onAdImpression(extras)
    }

    override fun onClicked() {
        listener?.onAdClicked()
    }

    override fun onHidden() {
        listener?.onAdHidden()
    }

    override fun onError(error: CloudXError) {
        listener?.onAdError(error)
    }

    /** Test-injection hook — bypasses the GMA `AppOpenAd.load` path. */
    @VisibleForTesting
    internal fun setAdForTest(value: AppOpenAd) {
        helper.setAdForTest(value)
    }

}
