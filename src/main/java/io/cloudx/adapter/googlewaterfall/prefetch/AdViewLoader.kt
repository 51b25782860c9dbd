/*
 * Loads a banner or MREC ad into one AdView and reports the outcome through AdLoadCallbacks. Load
 * results come from a GMA AdListener, and paid events are only logged. Callers then pause or
 * resume the view, detach it for serving, or destroy it.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import io.cloudx.sdk.CloudXLogger

/**
 * [AdLoader] for banner + MREC formats. Owns a single [AdView] for a single ad-unit id.
 *
 * `pause()` / `resume()` are forwarded to the AdView directly. `detachForServe()` swaps
 * the load listener on [adView] for a no-op one.
 */
internal class AdViewLoader(
    val adView: AdView,
    private val logger: CloudXLogger,
) : AdLoader<AdView> {

    override fun load(callbacks: AdLoadCallbacks<in AdView>) {
        // Each load call installs a new listener, which replaces any callbacks passed to an
        // earlier load.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                callbacks.onLoaded(this@AdViewLoader, adView, adView.responseInfo)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                callbacks.onFailed(this@AdViewLoader, error.code, error.responseInfo)
            }
        }
        // Revenue values are only logged here and never reach the callbacks.
        adView.setOnPaidEventListener { adValue ->
            logger.d(
                "[${adView.adUnitId}] OnPaidEvent valueMicros=${adValue.valueMicros} " +
                    "currency=${adValue.currencyCode} precision=${adValue.precisionType}",
            )
        }
        val request = AdRequest.Builder()
            .setRequestAgent("cloudx")
            .build()
        adView.loadAd(request)
    }

    override fun pause() {
        // Exceptions from pause and resume are logged as warnings and not rethrown.
        try {
            adView.pause()
        } catch (t: Throwable) {
            logger.w("[${adView.adUnitId}] pause failed: ${t.message}")
        }
    }

    override fun resume() {
        try {
            adView.resume()
        } catch (t: Throwable) {
            logger.w("[${adView.adUnitId}] resume failed: ${t.message}")
        }
    }

    override fun detachForServe() {
        try {
            // Once this listener is in place, later load results never reach the callbacks passed
            // to load.
            adView.adListener = NoOpAdListener
        } catch (t: Throwable) {
            logger.w("[${adView.adUnitId}] detachForServe failed: ${t.message}")
        }
    }

    override fun destroy() {
        // Defensive listener swap on destroy so any pending GMA callbacks become no-ops.
        try {
            adView.adListener = NoOpAdListener
        } catch (t: Throwable) {
            logger.w("[${adView.adUnitId}] destroy detach failed: ${t.message}")
        }
        // This still runs when the listener swap above throws, because that failure is caught.
        adView.destroy()
    }

    private companion object {
        /**
         * One shared instance serves every loader; it overrides nothing, so each event does
         * nothing.
         */
        val NoOpAdListener: AdListener = object : AdListener() {}
    }
}
