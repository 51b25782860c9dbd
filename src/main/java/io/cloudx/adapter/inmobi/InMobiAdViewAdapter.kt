/*
 * Loads one InMobi banner for CloudX from an ad markup string and reports what happens to it. load
 * checks that the SDK is initialized and that serverExtras holds a placement ID. It then builds an
 * InMobiBanner with animation and auto-refresh off, sizes it in pixels and loads the markup bytes.
 * Results arrive through the listener built by createAdListener, which maps InMobi banner events
 * onto the CloudX listener. bannerView and listener are shared by load, the callbacks and destroy;
 * once destroy clears them, callbacks no longer reach CloudX.
 */
package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams

/**
 * adm is the markup handed to InMobiBanner.load as bytes, and serverExtras must hold the placement
 * ID. listener is a var so destroy can null it; every callback uses ?. and goes silent after that.
 */
class InMobiAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String,
) : CloudXAdViewAdapter() {

    /**
     * Set in load and released and cleared in destroy, so destroy can reach the banner that load
     * created.
     */
    private var bannerView: InMobiBanner? = null

    /**
     * Each failed check reports onAdError once and returns before any banner is created.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // Check if SDK is initialized
        if (!InMobiSdk.isSDKInitialized()) {
            val errorMessage = "InMobi SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    errorMessage
                )
            )
            return
        }

        // Get placement ID
        val placementId = getInMobiPlacementId(serverExtras)

        // Zero and negative IDs are rejected along with null: for example, a placement ID of 0
        // ends with ADAPTER_INVALID_SERVER_EXTRAS and nothing is loaded.
        if (placementId == null || placementId <= 0L) {
            val errorMessage = "InMobi placement ID is null or invalid"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    errorMessage
                )
            )
            return
        }

        logger.d("Loading banner ad for InMobi placement: $placementId")

        // Create banner view
        val banner = InMobiBanner(context, placementId)
        // Stored before loading so destroy can release the banner even if the load never finishes.
        bannerView = banner

        // Set extras
        val extras = getInMobiExtras(sdkVersion)
        banner.setExtras(extras)

        // Configure banner
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        // With auto-refresh off, the banner does not fetch again on its own after this load.
        banner.setEnableAutoRefresh(false)

        // Set listener
        banner.setListener(createAdListener(placementId))

        // Set layout params based on ad view size
        val (targetWidth, targetHeight) = when (adViewSize) {
            // standard and MREC use fixed dp sizes of 320x50 and 300x250; any other size uses its
            // own w and h.
            CloudXAdViewSize.standard -> 320 to 50
            CloudXAdViewSize.MREC -> 300 to 250
            else -> adViewSize.w to adViewSize.h
        }

        // The sizes are in dp, and multiplying by density gives pixels, truncated by toInt: for
        // example, 320x50 at density 2.75 gives 880x137.
        val scale = context.resources.displayMetrics.density
        val widthPx = (targetWidth * scale).toInt()
        val heightPx = (targetHeight * scale).toInt()
        val layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
        banner.setLayoutParams(layoutParams)

        // Load ad with ADM
        logger.d("Starting to load banner ad for InMobi placement: $placementId")
        // Kotlin's toByteArray encodes the markup as UTF-8 by default.
        val admBytes = adm.toByteArray()
        banner.load(admBytes)
    }

    /**
     * The placement ID is read again only for the log line, and it may be null here.
     */
    override fun destroy() {
        val placementId = getInMobiPlacementId(serverExtras)
        logger.d("Destroying banner ad for InMobi placement: $placementId")
        bannerView?.destroy()
        bannerView = null
        // Dropping the listener stops any later banner callback from reaching CloudX.
        listener = null
    }

    /**
     * placementId is captured only for log messages.
     */
    private fun createAdListener(
        placementId: Long
    ): BannerAdEventListener {
        return object : BannerAdEventListener() {

            override fun onAdFetchSuccessful(ad: InMobiBanner, info: AdMetaInfo) {
                logger.d("Banner ad fetched for InMobi placement: $placementId")
            }

            override fun onAdFetchFailed(
                ad: InMobiBanner,
                status: InMobiAdRequestStatus
            ) {
                logger.e("Banner ad fetch failed for InMobi placement $placementId: ${status.message}")
            }

            /**
             * Only this callback reports success, passing the banner itself as the ad view;
             * onAdFetchSuccessful just logs.
             */
            override fun onAdLoadSucceeded(ad: InMobiBanner, info: AdMetaInfo) {
                logger.d("Banner ad loaded for InMobi placement: $placementId")
                listener?.onAdLoaded(ad)
            }

            override fun onAdLoadFailed(
                ad: InMobiBanner,
                status: InMobiAdRequestStatus
            ) {
                logger.e("Banner ad failed to load for InMobi placement $placementId with error: ${status.message} (${status.statusCode})")
                // Fetch failures only log, so this is the one callback that reports a load error
                // to CloudX.
                listener?.onAdError(status.convertToCloudXError())
            }

            override fun onAdImpression(ad: InMobiBanner) {
                logger.d("Banner ad impression logged for InMobi placement: $placementId")
                // InMobi's impression event drives both CloudX displayed and impression, in that
                // order; InMobi's own onAdDisplayed below only logs.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked(ad: InMobiBanner, params: Map<Any, Any>?) {
                logger.d("Banner ad clicked for InMobi placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdDisplayed(ad: InMobiBanner) {
                logger.d("Banner ad displayed for InMobi placement: $placementId")
            }

            override fun onAdDismissed(ad: InMobiBanner) {
                logger.d("Banner ad dismissed for InMobi placement: $placementId")
            }

            override fun onUserLeftApplication(ad: InMobiBanner) {
                logger.d("User left application for InMobi placement: $placementId")
            }

            override fun onRewardsUnlocked(
                ad: InMobiBanner,
                rewards: Map<Any, Any>?
            ) {
                // Banners carry no rewards, so this only warns and tells CloudX nothing.
                logger.w("Unexpected reward on banner ad (not supported): $rewards")
            }
        }
    }
}
