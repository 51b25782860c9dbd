package io.cloudx.adapter.digitalturbine

import androidx.annotation.Keep

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : CloudXAdapterInitializer() {

    /**
     * Idempotent gate for the SDK's process-wide init.
     *
     * The first caller (serialized via [started]) invokes `initialize(...)`; all concurrent
     * callers queue their listeners in [pending]. On the SDK's completion callback the result
     * is broadcast to all queued listeners and cached in [completed]/[completedSuccess]/
     * [completedError] so subsequent calls replay the cached outcome synchronously rather than
     * re-running the SDK call.
     */
    private val started = AtomicBoolean(false)
    /**
     * Set only while holding the pending lock, after the success flag and error are written. A
     * reader under that lock always sees a complete result.
     */
    private val completed = AtomicBoolean(false)

    @Volatile private var completedSuccess = false
    @Volatile private var completedError: CloudXError? = null

    private val pending: MutableList<CloudXAdapterInitListener> = mutableListOf()

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras

        // The check and the enqueue share one lock with resolve's drain. Every listener is
        // therefore either replayed from the cache or drained, never dropped.
        synchronized(pending) {
            if (completed.get()) {
                logger.d("Digital Turbine SDK init already resolved; replaying cached result")
                if (completedSuccess) {
                    listener.onInitialized()
                } else {
                    listener.onInitializationFailed(
                        completedError ?: CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                            "Digital Turbine init failed (no detail)"
                        )
                    )
                }
                return
            }
            if (started.compareAndSet(false, true)) {
                // First caller — we own the SDK call. Queue listener before issuing the call so that
                // even a synchronous completion callback is sure to drain.
                pending.add(listener)
            } else {
                // Only the first caller goes on to the SDK call. The others return here and are
                // notified by resolve.
                logger.d("Digital Turbine SDK init in flight; queueing listener")
                pending.add(listener)
                return
            }
        }

        // Only the first caller reads the app ID. Later callers' extras are never consulted, and
        // those callers get this outcome.
        val appId = serverExtras.getDigitalTurbineAppId()
        if (appId.isNullOrEmpty()) {
            val msg = "Digital Turbine app ID is null or empty"
            logger.e(msg)
            // A missing app ID is cached as a final failure. Later calls replay it, and the SDK is
            // not initialized again in this process.
            resolve(success = false, error = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        InneractiveAdManager.setMediationName(getMediationIdentifier())
        InneractiveAdManager.setMediationVersion(MetadataProvider.adapterVersion)

        logger.d("Initializing Digital Turbine Marketplace SDK with app id: $appId")
        // The application context is passed so the process-wide SDK holds no Activity.
        InneractiveAdManager.initialize(context.applicationContext, appId) { status ->
            if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                logger.d("Digital Turbine SDK initialized")
                // Listeners are notified on the thread that delivers this SDK callback.
                resolve(success = true, error = null)
            } else {
                logger.e("Digital Turbine SDK failed to initialize: $status")
                resolve(
                    success = false,
                    error = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                        "Digital Turbine init status=$status"
                    )
                )
            }
        }
    }

    /**
     * Snapshot the queued listeners + cached result, then broadcast outside the [pending] lock.
     */
    private fun resolve(success: Boolean, error: CloudXError?) {
        val toNotify = synchronized(pending) {
            completedSuccess = success
            completedError = error
            completed.set(true)
            // Copying and clearing under the lock means any caller arriving afterwards sees
            // completed=true and takes the replay path.
            val snapshot = pending.toList()
            pending.clear()
            snapshot
        }
        // Callbacks run outside the lock, so a slow listener does not block other initialize
        // callers.
        toNotify.forEach { listener ->
            if (success) {
                listener.onInitialized()
            } else {
                listener.onInitializationFailed(
                    error ?: CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                        "Digital Turbine init failed (no detail)"
                    )
                )
            }
        }
    }
}
