/*
 * Adapts Meta Audience Network native ads to the CloudX adapter contract. load reads the placement
 * id from server extras, builds NativeOptions from Boolean local extras, and starts a load that
 * caches all media and a preloaded icon, adding the bid when adm is non-blank. Results come back
 * through the NativeAdListener from createAdListener: on success it wraps the stored NativeAd with
 * a new MediaView and AdOptionsView in MetaCloudXNativeAd, and it forwards error, click,
 * impression and close events to the CloudX listener. destroy unregisters and destroys the ad and
 * clears the listener, so callbacks arriving after it reach no listener.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * listener is a var so destroy can null it; every forward uses listener?. and becomes a no-op
 * afterwards.
 */
internal class MetaNativeAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val localExtras: Map<String, Any>,
    private val adm: String?,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger
) : CloudXNativeAdAdapter() {

    companion object {
        /**
         * Keys looked up in localExtras by buildNativeOptions; a key changes behaviour only when
         * its value is the Boolean true.
         */
        private const val KEY_VIDEO_FULLSCREEN_DISABLED = "video_disable_fullscreen"
        private const val KEY_START_VIDEO_UNMUTED = "video_start_unmuted"
        private const val KEY_VIDEO_MEDIA_CONTROLS_HIDDEN = "video_hide_media_controls"
        // Icon size preloaded during load via withPreloadedIconView(...).
        private const val PRELOADED_ICON_SIZE_DP = 40
    }

    /**
     * Set by load and read by onAdLoaded, which uses this field rather than the callback's ad
     * argument; destroy resets it to null.
     */
    private var nativeAd: NativeAd? = null
    // AdChoices "ad closed" may be reported more than once; emit `onAdClosed()` only once.
    private var closedFired: Boolean = false

    override fun load(params: CloudXAdapterLoadParams) {
        // getMetaPlacementId is a top-level function from MetaUtils.kt
        val metaPlacementId = getMetaPlacementId(serverExtras)

        // A missing or empty id reports ADAPTER_INVALID_SERVER_EXTRAS and returns before any
        // NativeAd is created, so no load callback follows.
        if (metaPlacementId.isNullOrEmpty()) {
            val errorMessage = "Meta placement ID is null or empty"
            logger.e(errorMessage)
            // toCloudXError is a top-level function
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        logger.d("Loading native ad for Meta placement: $metaPlacementId")

        val nativeOptions = buildNativeOptions()
        nativeAd = NativeAd(context, metaPlacementId, nativeOptions)

        // Converts dp to whole pixels, truncating: density 2.75 gives 40 × 2.75 = 110 px, density
        // 1.33 gives 53.2, stored as 53.
        val preloadedIconSizePx = (PRELOADED_ICON_SIZE_DP * context.resources.displayMetrics.density).toInt()
        val loadConfigBuilder = nativeAd!!.buildLoadAdConfig()
            .withAdListener(createAdListener(metaPlacementId))
            // Cache all media assets (image + video where applicable) during load.
            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
            // Cache icon so it's ready to render in the view.
            .withPreloadedIconView(preloadedIconSizePx, preloadedIconSizePx)

        // Null, empty or whitespace-only adm loads without a bid payload.
        if (!adm.isNullOrBlank()) {
            loadConfigBuilder.withBid(adm)
        }

        // Returns without a result; the outcome arrives later through the listener built by
        // createAdListener.
        nativeAd!!.loadAd(loadConfigBuilder.build())
    }

    override fun destroy() {
        // The id is read again only for the log message.
        val metaPlacementId = getMetaPlacementId(serverExtras)
        logger.d("Destroying native ad for Meta placement: $metaPlacementId")

        // Unregister from view first, then destroy the ad object.
        nativeAd?.unregisterView()
        nativeAd?.destroy()
        // With both fields null, an onAdLoaded arriving after destroy finds no ad and its error
        // report goes to no listener.
        nativeAd = null
        listener = null
    }

    /**
     * Options are only switched on, never off: false, a missing key or a non-Boolean value such as
     * the string "true" leaves the NativeOptions default.
     */
    private fun buildNativeOptions(): NativeAd.NativeOptions {
        val options = NativeAd.NativeOptions()

        // Apply video config from local extras if present
        (localExtras[KEY_VIDEO_FULLSCREEN_DISABLED] as? Boolean)?.let {
            if (it) {
                options.setDisableFullScreen(true)
                logger.d("NativeOptions: disableFullScreen = true")
            }
        }
        (localExtras[KEY_START_VIDEO_UNMUTED] as? Boolean)?.let {
            if (it) {
                options.setUnMuteVolume(true)
                logger.d("NativeOptions: unMuteVolume = true")
            }
        }
        (localExtras[KEY_VIDEO_MEDIA_CONTROLS_HIDDEN] as? Boolean)?.let {
            if (it) {
                options.setHideMediaControls(true)
                logger.d("NativeOptions: hideMediaControls = true")
            }
        }

        return options
    }

    private fun createMediaViewListener(placementId: String): MediaViewListener {
        // Video events are only logged; none are forwarded to the CloudX listener.
        return object : MediaViewListener {
            override fun onPlay(mediaView: MediaView) {
                logger.d("MediaView video play for ${placementId}")
            }

            override fun onPause(mediaView: MediaView) {
                logger.d("MediaView video pause for ${placementId}")
            }

            override fun onComplete(mediaView: MediaView) {
                logger.d("MediaView video complete for ${placementId}")
            }

            override fun onVolumeChange(mediaView: MediaView, volume: Float) {
                logger.d("MediaView volume change for ${placementId}: $volume")
            }

            override fun onEnterFullscreen(mediaView: MediaView) {
                logger.d("MediaView enter fullscreen for ${placementId}")
            }

            override fun onExitFullscreen(mediaView: MediaView) {
                logger.d("MediaView exit fullscreen for ${placementId}")
            }

            override fun onFullscreenBackground(mediaView: MediaView) {
                logger.d("MediaView fullscreen background for ${placementId}")
            }

            override fun onFullscreenForeground(mediaView: MediaView) {
                logger.d("MediaView fullscreen foreground for ${placementId}")
            }
        }
    }

    private fun createAdListener(metaPlacementId: String) = object : NativeAdListener {
        override fun onError(ad: Ad?, adError: AdError?) {
            // When adError is null, both message and code print as "null".
            logger.e("Native ad error for Meta placement $metaPlacementId: ${adError?.errorMessage} (${adError?.errorCode})")
            // toCloudXError is a top-level function
            listener?.onAdError(adError.toCloudXError())
        }

        override fun onAdLoaded(ad: Ad?) {
            logger.d("Native ad loaded for Meta placement: $metaPlacementId")

            // Null here when destroy ran before the load completed, which reports
            // ADAPTER_INTERNAL_ERROR instead of an ad.
            val loadedAd = nativeAd
            if (loadedAd == null) {
                listener?.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Native ad reference lost after load"))
                return
            }

            // Each successful load creates a fresh MediaView and AdOptionsView on the adapter's
            // context.
            val mediaView = MediaView(context)
            mediaView.setListener(createMediaViewListener(metaPlacementId))
            val adOptionsView = AdOptionsView(context, loadedAd, null)
            adOptionsView.setOnAdClosedListener {
                // closedFired is set here and never reset in this class, so after the first close
                // every later close from any AdOptionsView this adapter creates is ignored.
                if (closedFired) return@setOnAdClosedListener
                closedFired = true
                logger.i("User completed AdChoices opt-out (reported/hid the ad)")
                listener?.onAdClosed()
            }

            val cloudXNativeAd = MetaCloudXNativeAd(
                metaNativeAdBase = loadedAd, // Pass the NativeAd instance
                metaMediaView = mediaView,  // Pass the MediaView instance
                metaAdOptionsView = adOptionsView,
                logger = logger
            )

            listener?.onNativeAdLoaded(cloudXNativeAd)
        }

        override fun onAdClicked(ad: Ad?) {
            logger.d("Native ad clicked for Meta placement: $metaPlacementId")
            listener?.onAdClicked()
        }

        override fun onLoggingImpression(ad: Ad?) {
            logger.d("Native ad impression for Meta placement: $metaPlacementId")
            listener?.onAdImpression()
        }

        // Only logged; the CloudX listener learns of readiness solely through onAdLoaded.
        override fun onMediaDownloaded(ad: Ad?) {
            logger.d("Native ad media downloaded for Meta placement: $metaPlacementId")
        }
    }
}
