package io.cloudx.adapter.pangle

import android.content.Context
import android.os.Bundle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener

/**
 * Pangle App Open Ad Adapter.
 *
 * ## Key responsibilities:
 * - Pre-cache ads via [PAGAppOpenAd.loadAd]
 * - Report ad readiness via [isAdReady]
 * - Show ads on the main thread via [PAGAppOpenAd.show]
 * - Handle all Pangle callbacks and convert to CloudX callbacks
 *
 * ## Threading:
 * - [load]: background thread
 * - [show]: main thread
 *
 * @property context Context used to resolve the host app icon
 * @property adUnitId CloudX ad unit identifier for logging
 * @property serverExtras Pangle-specific configuration (contains placement ID)
 * @property adm Bid response data
 * @property listener Callback for ad events (volatile for safe publication)
 * @property logger CloudX logger for debugging
 *
 * @see PAGAppOpenAd Pangle app-open ad API
 * @see CloudXAppOpenAdapter Base class for app-open adapters
 */
class PangleAppOpenAdapter(
    private val context: Context,
    private val adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    @Volatile private var listener: CloudXAppOpenAdapterListener?,
    private val logger: CloudXLogger
) : CloudXAppOpenAdapter() {

    /** Loaded app-open ad instance (cleared on destroy). */
    @Volatile
    private var appOpenAd: PAGAppOpenAd? = null

    /** Flag to track destroyed state for late callbacks. */
    @Volatile
    private var isDestroyed = false

    /**
     * Thread requirement for load() — background thread.
     */
    override val loadThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    /**
     * Thread requirement for show() — main thread.
     */
    override val showThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.MAIN

    /**
     * Loads a Pangle app-open ad.
     *
     * ## Flow:
     * 1. Extract placement ID from server extras
     * 2. Create [PAGAppOpenRequest] and set the adm bid string
     * 3. Call [PAGAppOpenAd.loadAd] with the placement ID and request
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // Same rule as the banner adapter: a null or empty placement ID fails with
        // ADAPTER_INVALID_SERVER_EXTRAS before any Pangle call.
        val placementId = serverExtras.getPanglePlacementId()
        if (placementId.isNullOrEmpty()) {
            val errorMsg = "Pangle placement ID is null or empty for ad unit: $adUnitId"
            logger.e(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg))
            return
        }

        logger.d("Loading app open ad for Pangle placement: $placementId (adUnit: $adUnitId)")

        // Sync mediation user data to Pangle before building the ad request.
        PAGConfig.setUserData(pangleMediationUserData())

        // Pass the host app's icon resource ID to Pangle for the app-open overlay.
        // An unavailable icon (0) is not passed through; a warning is logged instead.
        val hostAppIconResId = context.applicationContext.applicationInfo.icon
        // Resource ID 0 means the application declares no icon, so it is never passed to
        // PAGConfig.
        if (hostAppIconResId != 0) {
            PAGConfig.setAppIconId(hostAppIconResId)
        } else {
            logger.w("Host app icon is unavailable; Pangle app open ads may not display correctly")
        }

        val request = PAGAppOpenRequest()
        request.setAdString(adm)

        PAGAppOpenAd.loadAd(placementId, request, createLoadListener(placementId))
    }

    /**
     * Shows the loaded app-open ad.
     *
     * Requires that [load] was called first and the ad is ready.
     */
    override fun show(params: CloudXAdapterShowParams) {
        // Here the placement ID is used only for logging and the interaction callbacks. It is not
        // validated again, so it may be null in these messages.
        val placementId = serverExtras.getPanglePlacementId()
        logger.d("Attempting to show app open ad for Pangle placement: $placementId")

        // The volatile field is read once into a local. A concurrent destroy() that clears it then
        // cannot split the null check from the show call.
        val ad = appOpenAd
        if (ad == null) {
            logger.w("App open ad not ready to show for Pangle placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "App open ad is not loaded or ready to play"
                )
            )
            return
        }

        // The interaction listener is attached at show time, not at load time. Each show call
        // installs a fresh one.
        ad.setAdInteractionListener(createInteractionListener(placementId))
        logger.d("Showing app open ad for Pangle placement: $placementId")
        // The ad is shown on the activity from the show params, not on the context given at
        // construction.
        ad.show(params.activity)
    }

    /**
     * Checks if an ad has been loaded.
     */
    override fun isAdReady(): Boolean = appOpenAd != null

    /**
     * Destroys the app-open ad instance and clears all listeners.
     *
     * Safe to call multiple times. After destroy(), the adapter should not be reused.
     */
    override fun destroy() {
        logger.d("Destroying app open ad")
        // The flag is set first so load callbacks still in flight return early instead of caching
        // an ad or notifying.
        isDestroyed = true
        // Only the interaction listener is detached. The Pangle ad object itself is let go by
        // clearing the reference.
        appOpenAd?.setAdInteractionListener(null)
        appOpenAd = null
        listener = null
    }

    /**
     * Creates the load callback for Pangle app-open ad requests.
     *
     * Behaviors:
     * - Cache the loaded ad instance
     * - Notify listener of load success/failure
     */
    private fun createLoadListener(placementId: String) = object : PAGAppOpenAdLoadListener {
        override fun onAdLoaded(ad: PAGAppOpenAd?) {
            // A load that completes after destroy() is ignored and not cached, so isAdReady()
            // stays false.
            if (isDestroyed) return

            // A null ad on the success path is reported as no fill, not as a load failure.
            if (ad == null) {
                logger.e("App open ad loaded but ad object is null for placement: $placementId")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                        "Pangle returned null app open ad"
                    )
                )
                return
            }

            logger.d("App open ad loaded for Pangle placement: $placementId")
            // The ad is cached before onAdLoaded is sent. A show() started from that callback then
            // finds it, and isAdReady() already returns true.
            appOpenAd = ad
            listener?.onAdLoaded()
        }

        override fun onError(code: Int, message: String?) {
            // Load errors that arrive after destroy() are dropped.
            if (isDestroyed) return

            logger.e("App open ad failed to load for Pangle placement $placementId: code=$code, message=$message")
            listener?.onAdError(code.toPangleCloudXError(message))
        }
    }

    /**
     * Creates the interaction callback for app-open ad events.
     *
     * Behaviors:
     * - onAdShowed: forward onAdDisplayed() and onAdImpression()
     * - onAdClicked: forward onAdClicked()
     * - onAdDismissed: forward onAdHidden()
     */
    private fun createInteractionListener(placementId: String?) = object : PAGAppOpenAdInteractionListener {
        override fun onAdShowed() {
            logger.d("App open ad showed for Pangle placement: $placementId")
            // One onAdShowed is reported as both a display and an impression.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdClicked() {
            logger.d("App open ad clicked for Pangle placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdDismissed() {
            logger.d("App open ad hidden for Pangle placement: $placementId")
            listener?.onAdHidden()
        }
    }
}
