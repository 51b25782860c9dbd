/*
 * Shows one InMobi banner inside a CloudX ad view container. load() first checks that the InMobi
 * SDK is initialized and that the server extras give a positive placement ID, reporting either
 * failure to the listener and stopping. Otherwise it builds an InMobiBanner, sizes it in pixels,
 * adds it to the container and loads the ad markup. InMobi callbacks then drive the listener: load
 * success becomes onLoad, load failure onError, an impression onShow then onImpression, and a
 * click onClick. destroy() tears the banner down, removes it from the container and nulls the
 * listener so later callbacks do nothing.
 */
package io.cloudx.adapter.inmobi

import android.os.Bundle
import android.widget.FrameLayout
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterContainer
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXContextProvider
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ScopedLogger

class InMobiBannerAdapter(
    private val contextProvider: CloudXContextProvider,
    adUnitId: String,
    private val adViewContainer: CloudXAdViewAdapterContainer,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
) : CloudXAdViewAdapter {

    /**
     * Messages are tagged with the ad unit ID.
     */
    private val logger: ScopedLogger = CXLogger.forAdUnit("InMobiBannerAdapter", adUnitId)
    /**
     * Null before load, when load stops early, and after destroy.
     */
    private var bannerView: InMobiBanner? = null

    override fun load() {
        // Checked first, so no view is created or added when the SDK is not ready.
        if (!InMobiSdk.isSDKInitialized()) {
            val errorMsg = "InMobi SDK not initialized"
            logger.e(errorMsg)
            listener?.onError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMsg))
            return
        }

        val placementId = getInMobiPlacementId(serverExtras)
        // Null and non-positive IDs such as 0 or -5 are rejected the same way, before any view
        // exists.
        if (placementId == null || placementId <= 0) {
            val errorMsg = "InMobi placement ID is null or invalid"
            logger.e(errorMsg)
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg)
            )
            return
        }

        logger.d("Loading banner ad for InMobi placement: $placementId")

        // Create banner view
        val context = contextProvider.getContext()
        bannerView = InMobiBanner(context, placementId).apply {
            setExtras(getInMobiExtras())
            setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
            // Auto refresh is off, so the banner shows only the ad from the load call below.
            setEnableAutoRefresh(false)
            // The callbacks read the listener field, so destroy() clearing it silences them.
            setListener(createAdListener(placementId))

            // Set layout params (sizes in dp, scaled by display density)
            val (widthDp, heightDp) = when (adViewSize) {
                CloudXAdViewSize.Standard -> 320 to 50
                CloudXAdViewSize.MREC -> 300 to 250
                else -> adViewSize.w to adViewSize.h
            }
            // Converts dp to pixels by multiplying by density and truncating: MREC at density 2.75
            // gives 300*2.75 = 825 by 250*2.75 = 687.5, so 687 px.
            layoutParams = FrameLayout.LayoutParams(
                (widthDp * context.resources.displayMetrics.density).toInt(),
                (heightDp * context.resources.displayMetrics.density).toInt()
            )
        }

        // bannerView was assigned just above, so it is non-null here; the view joins the container
        // before loading starts.
        adViewContainer.onAdd(bannerView!!)

        logger.d("Starting to load banner ad for InMobi placement: $placementId")
        // The markup is passed as UTF-8 bytes, and the result comes back only through the listener
        // callbacks.
        bannerView?.load(adm.toByteArray(Charsets.UTF_8))
    }

    override fun destroy() {
        // Recomputed only for the log line; it may be null if the extras were invalid.
        val placementId = getInMobiPlacementId(serverExtras)
        logger.d("Destroying banner ad for InMobi placement: $placementId")

        // If load never created a banner, both steps are skipped; a second destroy() finds
        // bannerView null and only logs.
        bannerView?.apply {
            destroy()
            adViewContainer.onRemove(this)
        }
        bannerView = null
        listener = null
    }

    /**
     * The placement ID is captured only for log messages.
     */
    private fun createAdListener(
        placementId: Long,
    ): BannerAdEventListener = object : BannerAdEventListener() {
        override fun onAdFetchSuccessful(
            inMobiBanner: InMobiBanner,
            adMetaInfo: AdMetaInfo
        ) {
            logger.d("Banner ad fetched for InMobi placement: $placementId")
        }

        // Only logged; the listener gets onError solely from onAdLoadFailed.
        override fun onAdFetchFailed(
            inMobiBanner: InMobiBanner,
            adRequestStatus: InMobiAdRequestStatus
        ) {
            logger.e("Banner ad fetch failed for InMobi placement $placementId: ${adRequestStatus.message}")
        }

        override fun onAdLoadSucceeded(
            inMobiBanner: InMobiBanner,
            adMetaInfo: AdMetaInfo
        ) {
            logger.d("Banner ad loaded for InMobi placement: $placementId")
            listener?.onLoad()
        }

        override fun onAdLoadFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
            logger.e("Banner ad failed to load for InMobi placement $placementId with error: ${status.message} (${status.statusCode})")
            // The InMobi status is converted by convertToCloudXError before reaching the listener.
            listener?.onError(convertToCloudXError(status))
        }

        // Both onShow and onImpression fire here, in that order.
        override fun onAdImpression(inMobiBanner: InMobiBanner) {
            logger.d("Banner ad impression logged for InMobi placement: $placementId")
            listener?.onShow()
            listener?.onImpression()
        }

        override fun onAdClicked(inMobiBanner: InMobiBanner, params: Map<Any, Any>) {
            logger.d("Banner ad clicked for InMobi placement: $placementId")
            listener?.onClick()
        }

        // Display, dismissal and leaving the app are logged without notifying the listener.
        override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
            logger.d("Banner ad displayed for InMobi placement: $placementId")
        }

        override fun onAdDismissed(inMobiBanner: InMobiBanner) {
            logger.d("Banner ad dismissed for InMobi placement: $placementId")
        }

        override fun onUserLeftApplication(inMobiBanner: InMobiBanner) {
            logger.d("User left application for InMobi placement: $placementId")
        }

        // Rewards are logged as a warning and not forwarded.
        override fun onRewardsUnlocked(inMobiBanner: InMobiBanner, rewards: Map<Any, Any>) {
            logger.w("Unexpected reward on banner ad (not supported): $rewards")
        }
    }
}
