/*
 * Wraps Mintegral's splash ads behind the CloudX app-open adapter contract. load checks that the
 * SDK is initialized, that the server extras hold a placement and unit ID, and that the bid token
 * is present. It then stores the IDs, builds a splash handler without an activity and preloads it
 * by token on the main thread. show reads the handler and IDs that load stored, so load must run
 * first; it checks readiness, adds a full-screen overlay to the activity and hands that overlay to
 * the handler. The load and show listeners turn Mintegral events into CloudX listener calls, and
 * every callback and posted block first checks isDestroyed so events that arrive after destroy are
 * dropped.
 */
package io.cloudx.adapter.mintegral

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * The two factory parameters default to the real splash handler and to a RelativeLayout added over
 * the activity content, so a caller can replace either without changing load or show.
 */
internal class MintegralAppOpenAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXAppOpenAdapterListener?,
    private val logger: CloudXLogger,
    private val createSplashHandler: (Activity?, String, String) -> MBSplashHandler = { activity, placementId, unitId ->
        if (activity != null) {
            MBSplashHandler(activity, placementId, unitId)
        } else {
            @Suppress("DEPRECATION")
            MBSplashHandler(placementId, unitId)
        }
    },
    private val createOverlayContainer: (Activity) -> ViewGroup = { activity ->
        RelativeLayout(activity).also { container ->
            activity.addContentView(
                container,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            )
        }
    },
) : CloudXAppOpenAdapter() {

    // Lazy, so the Handler is created only the first time a block must be posted from a background
    // thread.
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private var preloadHandler: MBSplashHandler? = null
    private var container: ViewGroup? = null
    private var placementId: String? = null
    private var unitId: String? = null

    // Volatile because destroy may run on another thread than the posted main-thread blocks and
    // SDK callbacks that read this flag.
    @Volatile
    private var isDestroyed = false

    override fun load(params: CloudXAdapterLoadParams) {
        if (!isMintegralSdkInitialized()) {
            val message = "Mintegral SDK not initialized"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message)
            )
            return
        }

        val placementId = serverExtras.getMintegralPlacementId()
        val unitId = serverExtras.getMintegralAdUnitId()

        // Each failed check reports one error and returns before any field is set, so a later show
        // still finds nulls and reports not-ready.
        if (placementId.isNullOrEmpty()) {
            val message = "Mintegral placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message)
            )
            return
        }

        if (unitId.isNullOrEmpty()) {
            val message = "Mintegral ad unit ID is null or empty"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message)
            )
            return
        }

        if (adm.isEmpty()) {
            val message = "Mintegral bid token (adm) is empty"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message)
            )
            return
        }

        // The IDs are stored only after every check has passed, and show requires both of them.
        this.placementId = placementId
        this.unitId = unitId

        logger.d("Loading app open ad for Mintegral placement: $placementId, adUnit: $unitId")

        // The activity is passed as null, so the default factory takes the deprecated two-argument
        // constructor; the activity is first available at show time.
        val handler = createSplashHandler(null, placementId, unitId)
        preloadHandler = handler
        // The load listener is attached before the preload is posted, so the load result cannot
        // arrive with no listener in place.
        handler.setSplashLoadListener(SplashLoadListener(placementId))

        runOnMain {
            // This re-checks isDestroyed because destroy can run between posting this block and
            // its execution.
            if (!isDestroyed) {
                handler.preLoadByToken(adm)
            }
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        val handler = preloadHandler
        val placementId = placementId
        val unitId = unitId
        // Stored state alone is not enough: the handler must also report itself ready for this
        // same adm token.
        if (handler == null || placementId == null || unitId == null || !handler.isReady(adm)) {
            val message = "App open ad is not loaded or ready to play"
            logger.w(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(message)
            )
            return
        }

        val activity = params.activity

        // Creating the overlay touches views, so it runs on the main thread. It is kept in
        // container so dismiss, show failure or destroy can remove it.
        runOnMain {
            if (isDestroyed) return@runOnMain
            val overlay = createOverlayContainer(activity)
            container = overlay

            // The show listener is attached only at show time, so show callbacks can only follow a
            // show call.
            handler.setSplashShowListener(SplashShowListener(placementId))
            logger.d("Showing app open ad for Mintegral")
            handler.show(overlay, adm)
        }
    }

    // Returns false before any load, after a failed load and after destroy.
    override fun isAdReady(): Boolean =
        !isDestroyed && preloadHandler?.isReady(adm) == true

    override fun destroy() {
        logger.d("Destroying app open ad")
        isDestroyed = true
        // The overlay is a view, so it is removed on the main thread.
        runOnMain { removeContainer() }
        // teardown clears both listeners before onDestroy so the SDK has no path left back into
        // this adapter.
        preloadHandler?.teardown()
        preloadHandler = null
        listener = null
    }

    private inner class SplashLoadListener(
        private val placementId: String,
    ) : MBSplashLoadListener {
        override fun onLoadSuccessed(ids: MBridgeIds?, requestId: Int) {
            if (isDestroyed) return
            val creativeId = preloadHandler?.creativeIdWithUnitId
            logger.d("App open ad loaded for Mintegral placement: $placementId, creativeId: $creativeId")
            // The creative ID is read from the stored handler and is passed on even when it is
            // null.
            listener?.onAdLoaded(mintegralCreativeIdExtras(creativeId))
        }

        override fun onLoadFailed(ids: MBridgeIds?, message: String?, requestId: Int) {
            if (isDestroyed) return
            logger.e("App open ad failed to load for Mintegral placement $placementId: $message")
            listener?.onAdError(message.toMintegralError())
        }

        /**
         * This is deliberately a no-op; nothing in CloudX consumes zoom-out support.
         */
        override fun isSupportZoomOut(ids: MBridgeIds?, isSupportZoomOut: Boolean) {}
    }

    private inner class SplashShowListener(
        private val placementId: String,
    ) : MBSplashShowListener {
        override fun onShowSuccessed(ids: MBridgeIds?) {
            if (isDestroyed) return
            logger.d("App open ad displayed for Mintegral placement: $placementId")
            listener?.onAdDisplayed()
            // A single successful show reports display and impression back to back.
            listener?.onAdImpression()
        }

        override fun onShowFailed(ids: MBridgeIds?, message: String?) {
            if (isDestroyed) return
            logger.e("App open ad failed to show for Mintegral placement $placementId: $message")
            // The overlay is removed before the error is reported, so a failed show leaves no
            // empty full-screen view over the activity.
            removeContainer()
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
                    "[Mintegral] ${message ?: "Ad display failed"}",
                )
            )
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            if (isDestroyed) return
            logger.d("App open ad clicked for Mintegral placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onDismiss(ids: MBridgeIds?, type: Int) {
            if (isDestroyed) return
            logger.d("App open ad hidden for Mintegral placement: $placementId")
            removeContainer()
            listener?.onAdHidden()
        }

        /**
         * The tick and zoom-out events have no CloudX counterpart and are ignored.
         */
        override fun onAdTick(ids: MBridgeIds?, millisUntilFinished: Long) {}
        override fun onZoomOutPlayStart(ids: MBridgeIds?) {}
        override fun onZoomOutPlayFinish(ids: MBridgeIds?) {}
    }

    private fun MBSplashHandler.teardown() {
        setSplashLoadListener(null)
        setSplashShowListener(null)
        onDestroy()
    }

    private fun removeContainer() {
        // A second call returns here because container is already null. Otherwise the view is
        // detached only if it still has a ViewGroup parent.
        val current = container ?: return
        (current.parent as? ViewGroup)?.removeView(current)
        container = null
    }

    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs inline and keeps its order with the caller; from any
        // other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }
}
