/*
 * Initializes the Google Mobile Ads SDK and, once it completes, starts a GooglePrefetchWorker over
 * the placements in the server extras. A missing manifest app id fails initialization before any
 * SDK call. Each run first tears down the previous worker in WorkerHolder and the process
 * lifecycle observer, so a repeated initialize replaces them rather than stacking them. The
 * observer pauses the worker in background and resumes it in foreground, and its registration
 * always runs on the main thread.
 */
package io.cloudx.adapter.googlewaterfall

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import io.cloudx.adapter.googlewaterfall.prefetch.AdViewLoader
import io.cloudx.adapter.googlewaterfall.prefetch.FullscreenLoader
import io.cloudx.adapter.googlewaterfall.prefetch.GooglePrefetchWorker
import io.cloudx.adapter.googlewaterfall.prefetch.NativeLoader
import io.cloudx.adapter.googlewaterfall.prefetch.appOpenLoadCallback
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementConfig
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementFormat
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Keep
object Initializer : CloudXAdapterInitializer() {

    private const val APP_ID_META_KEY = "com.google.android.gms.ads.APPLICATION_ID"

    /**
     * The observer now registered with the process lifecycle, or null.
     */
    @Volatile
    private var lifecycleObserver: DefaultLifecycleObserver? = null

    override fun initialize(params: CloudXAdapterInitParams) {
        val context = params.context
        val logger = params.logger
        val listener = params.listener
        val serverExtras = params.serverExtras

        // Check the manifest for the AdMob app id before initializing MobileAds.
        val appId = runCatching {
            // Any failure reading package info gives null and is handled the same as a missing
            // key.
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(APP_ID_META_KEY)
        }.getOrNull()

        // A blank value also counts as missing, so MobileAds.initialize is never called.
        if (appId.isNullOrBlank()) {
            logger.e(
                "AdMob APPLICATION_ID missing from publisher manifest. " +
                    "See https://developers.google.com/admob/android/quick-start"
            )
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError(
                    "APPLICATION_ID missing from manifest"
                )
            )
            return
        }
        RealizedPriceStoreHolder.set(SharedPrefsRealizedPriceStore.from(context))

        unwireProcessLifecycle() // clean previous observer on re-init
        WorkerHolder.get()?.let {
            logger.w("Existing GooglePrefetchWorker found; shutting down before re-init")
            it.shutdown()
            WorkerHolder.set(null)
        }

        // Catches a throw from the MobileAds.initialize call and reports
        // ADAPTER_INITIALIZATION_ERROR with the exception message, or a fallback text when it has
        // none.
        try {
            MobileAds.initialize(context) {
                logger.d("MobileAds.initialize complete (${MobileAds.getVersion()})")

                // With no placements, no worker or observer is created, yet initialization still
                // succeeds.
                val placements = serverExtras.getGoogleWaterfallPlacements()
                if (placements.isEmpty()) {
                    logger.d("No googleWaterfallPlacements provisioned; adapter idle")
                    listener.onInitialized()
                    return@initialize
                }

                logger.d("Starting GooglePrefetchWorker with ${placements.size} placements")
                // SupervisorJob stops one failed child coroutine from cancelling the others.
                val workerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
                val worker = GooglePrefetchWorker(
                    placements = placements,
                    logger = logger,
                    scope = workerScope,
                    adLoaderFactory = { cfg ->
                        when (cfg.format) {
                            PlacementFormat.AppOpen -> FullscreenLoader<AppOpenAd>(context, cfg.adUnitId, logger) { c, id, r, done ->
                                AppOpenAd.load(c, id, r, appOpenLoadCallback(done))
                            }
                            PlacementFormat.Native -> NativeLoader(context, cfg.adUnitId, logger)
                            else -> AdViewLoader(buildAdView(context, cfg), logger)
                        }
                    },
                )
                // Stored before start so the next initialize can find the worker and shut it down;
                // onInitialized is sent last.
                WorkerHolder.set(worker)
                worker.start()
                wireProcessLifecycle(worker)
                listener.onInitialized()
            }
        } catch (t: Throwable) {
            logger.e("MobileAds.initialize threw", t)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                    t.message ?: "MobileAds.initialize failed",
                )
            )
        }
    }

    private fun wireProcessLifecycle(worker: GooglePrefetchWorker) {
        // Follows the app's foreground/background state for the prefetch worker.
        val observer = object : DefaultLifecycleObserver {
            // Also fires just after registration when the app is already in the foreground,
            // because a new observer is brought up to the current lifecycle state.
            override fun onStart(owner: LifecycleOwner) {
                worker.resumeAll()
            }

            override fun onStop(owner: LifecycleOwner) {
                worker.pauseAll()
            }
        }
        // Set before the main-thread post so a later unwire finds it even if addObserver has not
        // run yet.
        lifecycleObserver = observer
        runOnMain {
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        }
    }

    private fun unwireProcessLifecycle() {
        val observer = lifecycleObserver ?: return
        // Cleared first, so a second unwire returns early instead of removing the same observer
        // twice.
        lifecycleObserver = null
        runOnMain {
            runCatching {
                ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
            }
        }
    }

    /**
     * Observers must be added and removed on the main thread; from any other thread the block is
     * posted to run later.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post(block)
        }
    }

    private fun buildAdView(context: Context, cfg: PlacementConfig): AdView {
        return AdView(context).apply {
            adUnitId = cfg.adUnitId
            // Banner maps to the 320x50 size and Mrec to the 300x250 medium rectangle; a new
            // PlacementFormat needs a branch here.
            val size = when (cfg.format) {
                PlacementFormat.Banner -> AdSize.BANNER
                PlacementFormat.Mrec -> AdSize.MEDIUM_RECTANGLE
                else -> error("${cfg.format} is not an AdView format")
            }
            setAdSize(size)
        }
    }
}
