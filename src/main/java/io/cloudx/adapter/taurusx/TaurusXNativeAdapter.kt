/*
 * Loads a TaurusX native ad from a bid payload and reports the outcome to a CloudX native
 * listener. `load` checks SDK initialization and the placement ID, then creates the ad, stores it
 * in `nativeAd`, attaches a listener and starts loading. On success, the icon is downloaded on a
 * single background thread and the wrapped ad is posted to the main thread. `nativeAd` is compared
 * by identity at each step so that callbacks for a replaced or destroyed ad are dropped. `destroy`
 * clears the ad and the listener, then shuts down the icon thread.
 */
package io.cloudx.adapter.taurusx

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.taurusx.tax.api.OnTaurusXNativeListener
import com.taurusx.tax.api.TaurusXAdError
import com.taurusx.tax.api.TaurusXAds
import com.taurusx.tax.api.TaurusXNativeAds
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

/**
 * TaurusX Native Ad Adapter.
 */
class TaurusXNativeAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    @Volatile private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXNativeAdAdapter() {

    /**
     * Posts finished icon results back to the main thread, where the listener is called.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs one icon download at a time. After `destroy` calls `shutdownNow`, `execute` throws
     * `RejectedExecutionException`, which `onAdLoaded` catches.
     */
    private val imageExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Holds the ad from the latest `load`. Callbacks treat any other instance, or null after
     * `destroy`, as stale.
     */
    @Volatile private var nativeAd: TaurusXNativeAds? = null

    override fun load(params: CloudXAdapterLoadParams) {
        if (!TaurusXAds.isInitialized()) {
            logger.e("TaurusX SDK not initialized")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "TaurusX SDK not initialized",
                ),
            )
            return
        }

        val placementId = serverExtras.getTaurusXPlacementId()
        if (placementId.isNullOrEmpty()) {
            logger.e("TaurusX placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "TaurusX placement ID is null or empty",
                ),
            )
            return
        }

        val taurusXNativeAd = TaurusXNativeAds(context)
        nativeAd = taurusXNativeAd
        taurusXNativeAd.setChannel(TaurusXChannel)
        taurusXNativeAd.setAdUnitId(placementId)
        // Turns the seconds extra into milliseconds. For example, the default of 10 gives 10000
        // ms, and an extra of 3 gives 3000 ms.
        val imageTaskTimeoutMillis = TimeUnit.SECONDS.toMillis(
            serverExtras.getInt(
                KEY_IMAGE_TASK_TIMEOUT_SECONDS,
                DEFAULT_IMAGE_TASK_TIMEOUT_SECONDS,
            ).toLong(),
        ).toInt()
        // The listener is attached before the load starts so that no callback is missed.
        taurusXNativeAd.setListener(createListener(placementId, imageTaskTimeoutMillis))

        logger.d("Loading TaurusX native from bid for placement: $placementId")
        taurusXNativeAd.loadNativeFromBid(adm)
    }

    /**
     * Setting `nativeAd` to null makes every pending callback fail its identity check. Clearing
     * `listener` turns any later `listener?.` call into a no-op.
     */
    override fun destroy() {
        val placementId = serverExtras.getTaurusXPlacementId()
        logger.d("Destroying TaurusX native for placement: $placementId")
        nativeAd?.destroy()
        nativeAd = null
        listener = null
        imageExecutor.shutdownNow()
    }

    private fun createListener(
        placementId: String?,
        imageTaskTimeoutMillis: Int,
    ) = object : OnTaurusXNativeListener {
        override fun onAdLoaded(ad: TaurusXNativeAds?) {
            // If the SDK passes no ad, the adapter's own current instance is used.
            val loadedAd = ad ?: nativeAd
            if (loadedAd == null) {
                val error = "TaurusX native loaded but ad reference is null"
                logger.e(error)
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(error),
                )
                return
            }

            // This fires when a newer `load` replaced the ad. After `destroy`, `listener` is null,
            // so no error is actually delivered.
            if (nativeAd !== loadedAd) {
                logger.w("TaurusX native load callback ignored for stale placement: $placementId")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                        "Native ad load callback did not match current ad",
                    ),
                )
                return
            }

            logger.d("TaurusX native loaded for placement: $placementId")

            // Fetch icon in background to avoid blocking the main thread
            try {
                imageExecutor.execute {
                    // A missing or failed icon becomes null. The ad is then still delivered, just
                    // without an icon.
                    val iconDrawable = fetchNativeAdIcon(loadedAd.iconUrl, imageTaskTimeoutMillis)
                    mainHandler.post {
                        // Check if ad was destroyed while fetching
                        if (nativeAd !== loadedAd || listener == null) return@post
                        listener?.onNativeAdLoaded(
                            TaurusXCloudXNativeAd(
                                context = context,
                                nativeAd = loadedAd,
                                iconDrawable = iconDrawable,
                                logger = logger,
                                isCurrentAd = { nativeAd === loadedAd },
                            ),
                        )
                    }
                }
            } catch (_: RejectedExecutionException) {
                logger.w("TaurusX native icon fetch skipped because adapter was destroyed")
            }
        }

        override fun onAdFailedToLoad(error: TaurusXAdError?) {
            logger.e("TaurusX native failed to load for placement $placementId: ${error?.message}")
            listener?.onAdError(error.toCloudXError())
        }

        override fun onClicked() {
            logger.d("TaurusX native clicked for placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onImpression() {
            logger.d("TaurusX native impression for placement: $placementId")
            listener?.onAdImpression()
        }
    }

    private fun fetchNativeAdIcon(
        iconUrl: String?,
        timeoutMillis: Int,
    ): Drawable? {
        // Blank or absent URLs skip the network entirely.
        if (iconUrl.isNullOrBlank()) {
            logger.d("TaurusX native icon URL is null or blank")
            return null
        }
        // Only http and https URLs are fetched. Other schemes are refused before any connection is
        // opened.
        if (!isSupportedIconUrl(iconUrl)) {
            logger.w("Rejecting non-http(s) TaurusX native icon URL: $iconUrl")
            return null
        }
        return try {
            val connection = URL(iconUrl).openConnection()
            // The same value bounds the connect and the read separately, so a fetch can take up to
            // about twice the timeout.
            connection.connectTimeout = timeoutMillis
            connection.readTimeout = timeoutMillis
            connection.getInputStream().use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                // `decodeStream` yields null for data it cannot decode, and that null passes
                // through as a null drawable.
                bitmap?.let {
                    BitmapDrawable(context.applicationContext.resources, it)
                }
            }
        } catch (e: Exception) {
            // Any failure during connect, read or decode gives a null icon instead of failing the
            // load.
            logger.w("Failed to fetch TaurusX native icon from URL: $iconUrl (${e.message})")
            null
        }
    }

    companion object {
        private const val KEY_IMAGE_TASK_TIMEOUT_SECONDS = "image_task_timeout_seconds"
        private const val DEFAULT_IMAGE_TASK_TIMEOUT_SECONDS = 10

        @VisibleForTesting
        internal fun isSupportedIconUrl(iconUrl: String): Boolean = runCatching {
            URI(iconUrl).scheme?.lowercase(Locale.US)
        }.getOrNull() in setOf("http", "https")
    }
}
