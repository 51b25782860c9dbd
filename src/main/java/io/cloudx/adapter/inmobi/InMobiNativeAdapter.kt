/*
 * Loads one InMobi native ad from bid markup and reports the result to a CloudX listener. load
 * checks that the SDK is ready and that the placement ID is valid. It then builds an InMobiNative
 * with the event listener made here and stores it in nativeAd. On success, the icon is fetched on
 * a single background thread, and delivery is posted back to the main thread. nativeAd also serves
 * as an identity token: callbacks for any other instance are rejected, and destroy clears it and
 * the listener so that late work is dropped.
 */
package io.cloudx.adapter.inmobi

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.annotation.VisibleForTesting

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.inmobi.media.ads.nativeAd.InMobiNativeImage
import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

import java.net.URI
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

internal class InMobiNativeAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val localExtras: Map<String, Any>,
    private val adm: String,
    @Volatile private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String,
) : CloudXNativeAdAdapter() {
    /**
     * Moves delivery from the image thread back to the main looper before the listener is called.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single worker, so icon fetches run one at a time; once destroy shuts it down, execute
     * throws RejectedExecutionException, which onAdLoadSucceeded catches.
     */
    private val imageExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Volatile so that a write in load or destroy is visible to any thread that later reads it.
     */
    @Volatile private var nativeAd: InMobiNative? = null

    override fun load(params: CloudXAdapterLoadParams) {
        if (!InMobiSdk.isSDKInitialized()) {
            val errorMessage = "InMobi SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage))
            return
        }

        val placementId = getInMobiPlacementId(serverExtras)

        // A null or non-positive ID, for example 0, is rejected before any InMobi object is
        // created.
        if (placementId == null || placementId <= 0L) {
            val errorMessage = "InMobi placement ID is null or invalid"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage))
            return
        }

        logger.d("Loading native ad for InMobi placement: $placementId")

        val timeoutSeconds = serverExtras.getInt(KEY_IMAGE_TASK_TIMEOUT_SECONDS, DEFAULT_IMAGE_TASK_TIMEOUT_SECONDS)
        // For example, the default of 10 seconds becomes 10000 ms, which is used as both the
        // connect and the read timeout of the icon fetch.
        val timeoutMs = TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()).toInt()
        val ad = InMobiNative(
            context,
            placementId,
            createAdListener(placementId, timeoutMs)
        )
        // Stored before load starts, so that the identity checks in the callbacks match this
        // instance.
        nativeAd = ad
        ad.setExtras(getInMobiExtras(sdkVersion))
        ad.load(adm.toByteArray(Charsets.UTF_8))
    }

    override fun destroy() {
        val placementId = getInMobiPlacementId(serverExtras)
        logger.d("Destroying native ad for InMobi placement: $placementId")
        // Views are untracked before the ad is destroyed; the safe calls make this a no-op if load
        // never created an ad.
        nativeAd?.unTrackViews()
        nativeAd?.destroy()
        nativeAd = null
        // With the listener cleared, callbacks or posted tasks that arrive afterwards have no one
        // to notify.
        listener = null
        // shutdownNow attempts to interrupt a running fetch and makes later execute calls throw.
        imageExecutor.shutdownNow()
    }

    private fun createAdListener(placementId: Long, timeoutMs: Int): NativeAdEventListener {
        return object : NativeAdEventListener {
            override fun onAdLoadSucceeded(inMobiNative: InMobiNative, info: AdMetaInfo) {
                // A callback for any instance other than the current one, such as one replaced by
                // a later load, is reported as no fill to whatever listener remains.
                if (nativeAd == null || nativeAd !== inMobiNative) {
                    logger.w("Native ad load callback ignored for stale InMobi placement: $placementId")
                    listener?.onAdError(CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError("Native ad load callback did not match current ad"))
                    return
                }

                // The title is the only asset checked here; a missing icon still lets the ad load.
                if (inMobiNative.adTitle.isNullOrEmpty()) {
                    val errorMessage = "Native ad response is missing required assets"
                    logger.e(errorMessage)
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS.toCloudXError(
                            errorMessage
                        )
                    )
                    return
                }
                logger.d("Native ad loaded for InMobi placement: $placementId")

                try {
                    imageExecutor.execute {
                        // A blocking network fetch, so it runs on the executor rather than on the
                        // callback thread; it yields null on any failure.
                        val icon = inMobiNative.adIcon.fetchNativeAdIcon(timeoutMs)
                        mainHandler.post {
                            // Checked again after the fetch because destroy may have run while the
                            // icon was downloading.
                            if (nativeAd == null || nativeAd !== inMobiNative || listener == null) {
                                return@post
                            }
                            // isCurrentAd lets the wrapped ad later test whether this instance is
                            // still current; creative_id is added only when the ID is non-blank,
                            // otherwise extraInfo is null.
                            listener?.onNativeAdLoaded(
                                ad = InMobiCloudXNativeAd(
                                    inMobiNative = inMobiNative,
                                    iconDrawable = icon,
                                    mediaContentAspectRatio = getNativeAdMediaContentAspectRatio(),
                                    logger = logger,
                                    isCurrentAd = { nativeAd === inMobiNative }
                                ),
                                extraInfo = info.creativeID
                                    ?.takeIf { it.isNotBlank() }
                                    ?.let { Bundle(1).apply { putString("creative_id", it) } }
                            )
                        }
                    }
                } catch (_: RejectedExecutionException) {
                    logger.w("Native ad icon fetch skipped because adapter was destroyed")
                }
            }

            override fun onAdLoadFailed(inMobiNative: InMobiNative, status: InMobiAdRequestStatus) {
                // The InMobi status is converted to a CloudX error for the listener.
                logger.e("Native ad failed to load for InMobi placement $placementId with error: ${status.message} (${status.statusCode})")
                listener?.onAdError(status.convertToCloudXError())
            }

            override fun onAdImpression(inMobiNative: InMobiNative) {
                logger.d("Native ad impression for InMobi placement: $placementId")
                listener?.onAdImpression()
            }

            override fun onAdClicked(inMobiNative: InMobiNative) {
                logger.d("Native ad clicked for InMobi placement: $placementId")
                listener?.onAdClicked()
            }

            /**
             * This and the two full-screen events are only logged and are not forwarded to the
             * listener.
             */
            override fun onUserWillLeaveApplication(inMobiNative: InMobiNative) {
                logger.d("Native ad user left application for InMobi placement: $placementId")
            }

            override fun onAdFullScreenDisplayed(inMobiNative: InMobiNative) {
                logger.d("Native ad fullscreen displayed for InMobi placement: $placementId")
            }

            override fun onAdFullScreenDismissed(inMobiNative: InMobiNative) {
                logger.d("Native ad fullscreen dismissed for InMobi placement: $placementId")
            }
        }
    }

    /**
     * Returns null for a missing, blank or non-http(s) URL, for a failed connection, or for bytes
     * BitmapFactory cannot decode; no exception escapes.
     */
    private fun InMobiNativeImage?.fetchNativeAdIcon(timeoutMs: Int): Drawable? {
        val iconUrl = this?.url
        if (iconUrl.isNullOrBlank()) {
            logger.d("Native ad icon URL is null or blank")
            return null
        }

        if (!isSupportedIconUrl(iconUrl)) {
            logger.w("Rejecting non-http(s) native ad icon URL: $iconUrl")
            return null
        }

        return try {
            val connection = URL(iconUrl).openConnection()
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            connection.getInputStream().use { inputStream ->
                BitmapFactory.decodeStream(inputStream)?.let { bitmap ->
                    BitmapDrawable(context.applicationContext.resources, bitmap)
                }
            }
        } catch (e: Exception) {
            logger.w("Failed to fetch native ad icon from URL: $iconUrl (${e.message})")
            null
        }
    }

    private fun getNativeAdMediaContentAspectRatio(): Float {
        val value = localExtras[KEY_NATIVE_AD_MEDIA_CONTENT_ASPECT_RATIO]
        // Any Number is accepted, so 2, 1.5 or 1.5F all work; a missing key or a non-numeric value
        // falls back to 1.91.
        return (value as? Number)?.toFloat() ?: DEFAULT_MEDIA_CONTENT_ASPECT_RATIO
    }

    companion object {
        private const val KEY_IMAGE_TASK_TIMEOUT_SECONDS = "image_task_timeout_seconds"
        private const val DEFAULT_IMAGE_TASK_TIMEOUT_SECONDS = 10
        private const val KEY_NATIVE_AD_MEDIA_CONTENT_ASPECT_RATIO = "native_ad_media_content_aspect_ratio"
        private const val DEFAULT_MEDIA_CONTENT_ASPECT_RATIO = 1.91F

        @VisibleForTesting
        internal fun isSupportedIconUrl(iconUrl: String): Boolean {
            // If URI throws on a malformed string, runCatching turns that into null and the result
            // is false; an uppercase HTTPS scheme passes after lowercasing, while file or ftp
            // schemes fail.
            val scheme = runCatching { URI(iconUrl).scheme }.getOrNull()?.lowercase(Locale.US)
            return scheme == "http" || scheme == "https"
        }
    }
}
