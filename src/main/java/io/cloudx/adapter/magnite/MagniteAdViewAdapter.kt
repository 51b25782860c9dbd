/*
 * Loads a Magnite banner or MREC and relays its events to a CloudX ad view listener. load rejects
 * a missing placement ID or an uninitialized Initializer. It then runs loadOnMainThread directly
 * when already on the main thread, or posts it through mainHandler and keeps the Runnable in
 * pendingLoad. The request callback creates the view with a BannerListener, schedules a size
 * check, stores the view and calls onAdLoaded. destroy marks the adapter destroyed, cancels any
 * posted load and drops the view and listener, after which each listener call here becomes a no-op
 * through ?..
 */
package io.cloudx.adapter.magnite

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import com.magnite.sdk.ads.banner.BannerFormat
import com.magnite.sdk.ads.banner.BannerListener
import com.magnite.sdk.ads.banner.BannerRequest
import com.magnite.sdk.adsbase.model.AdPreferences

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

class MagniteAdViewAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXAdViewAdapter() {

    private var bannerView: View? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null only between posting a background load and its run or cancellation.
     */
    private var pendingLoad: Runnable? = null
    /**
     * Checked by the posted Runnable, so a load that was already dequeued when destroy ran still
     * does nothing.
     */
    private var destroyed = false

    private val isMrec: Boolean get() = adViewSize == CloudXAdViewSize.MREC
    /**
     * Every size other than MREC is treated as a 320x50 dp banner, and these dp values drive both
     * setAdSize and the pixel clamp in normalizeBannerBounds.
     */
    private val expectedWidthDp: Int get() = if (isMrec) 300 else 320
    private val expectedHeightDp: Int get() = if (isMrec) 250 else 50

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = getMagnitePlacementId(serverExtras)
        if (placementId.isNullOrEmpty()) {
            val errorMessage = "Magnite placement ID is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        if (!Initializer.isInitialized) {
            val errorMessage = "Magnite SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage)
            )
            return
        }

        logger.d("Loading banner ad for Magnite placement: $placementId")

        // Off the main thread the load is deferred, so load returns before the request is even
        // built.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadOnMainThread(placementId)
        } else {
            pendingLoad = Runnable {
                pendingLoad = null
                if (!destroyed) loadOnMainThread(placementId)
            }.also { mainHandler.post(it) }
        }
    }

    private fun loadOnMainThread(placementId: String) {
        val adFormat = if (isMrec) BannerFormat.MREC else BannerFormat.BANNER
        val request = BannerRequest(context)
            .setAdFormat(adFormat)
            .setAdSize(expectedWidthDp, expectedHeightDp)
            .setAdPreferences(AdPreferences().apply { this.placementId = placementId })
            .also {
                // A non-null creator means success and the error is ignored; a null creator sends
                // the error through resolveStringError to onAdError.
                val callback = BannerRequest.Callback { creator, error ->
                    if (creator != null) {
                        val view = creator.create(context, createBannerListener(placementId))
                        normalizeBannerBounds(view, placementId)
                        bannerView = view
                        logger.d("Banner ad loaded for Magnite placement: $placementId")
                        listener?.onAdLoaded(view)
                    } else {
                        logger.e("Banner ad failed to load for Magnite placement $placementId: $error")
                        listener?.onAdError(resolveStringError(error))
                    }
                }
                // A non-empty adm is handed to the request along with the callback; an empty one
                // falls back to the plain load overload.
                if (adm.isNotEmpty()) {
                    it.load(callback, adm)
                } else {
                    it.load(callback)
                }
            }
    }

    /**
     * Example: at density 3.0 the slot is 960x150 px and the tolerance is 3, so a 962x151 view is
     * kept while a 960x160 view is resized to 960x150.
     */
    private fun normalizeBannerBounds(view: View, placementId: String) {
        val density = view.context.resources.displayMetrics.density
        val expectedWidthPx = (expectedWidthDp * density).toInt()
        val expectedHeightPx = (expectedHeightDp * density).toInt()

        // Posting makes the check read width and height later instead of the unmeasured values
        // right after creation; if either is still 0, the view is left alone and not checked
        // again.
        view.post {
            val actualWidth = view.width
            val actualHeight = view.height
            if (actualWidth <= 0 || actualHeight <= 0) return@post
            // Allow about one dp of rounding variance before clamping to the slot size.
            val tolerance = (density + 0.5f).toInt()
            if (kotlin.math.abs(actualWidth - expectedWidthPx) > tolerance
                || kotlin.math.abs(actualHeight - expectedHeightPx) > tolerance
            ) {
                logger.w("Creative size ${actualWidth}x${actualHeight}px does not match slot ${expectedWidthPx}x${expectedHeightPx}px for placement $placementId. Clamping to slot size.")
                // Only existing layout params are changed, and reassigning them makes the view
                // request a new layout.
                view.layoutParams?.let { lp ->
                    lp.width = expectedWidthPx
                    lp.height = expectedHeightPx
                    view.layoutParams = lp
                }
            }
        }
    }

    // The callbacks read the listener field, so destroy() silences them.
    private fun createBannerListener(
        placementId: String,
    ): BannerListener = object : BannerListener {
        // Only logs, because success is already reported from the request callback.
        override fun onReceiveAd(view: View) {
            logger.d("Banner ad received for Magnite placement: $placementId")
        }

        override fun onFailedToReceiveAd(view: View) {
            logger.e("Banner ad failed to receive for Magnite placement: $placementId")
            listener?.onAdError(resolveViewError(view))
        }

        // Each impression raises onAdDisplayed and then onAdImpression.
        override fun onImpression(view: View) {
            logger.d("Banner ad impression for Magnite placement: $placementId")
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onClick(view: View) {
            logger.d("Banner ad clicked for Magnite placement: $placementId")
            listener?.onAdClicked()
        }
    }

    override fun destroy() {
        val placementId = getMagnitePlacementId(serverExtras)
        logger.d("Destroying banner ad for Magnite placement: $placementId")
        destroyed = true
        // Removes a posted load that has not run yet; a load that is running or finished is
        // unaffected.
        pendingLoad?.let { mainHandler.removeCallbacks(it) }
        pendingLoad = null
        bannerView = null
        listener = null
    }
}
