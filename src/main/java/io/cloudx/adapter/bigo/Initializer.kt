/*
 * Runs Bigo SDK initialization once and shares the result with every caller that arrives while it
 * is running. The first caller starts the SDK, and later callers are queued in `pending` until
 * `resolve` notifies everyone of success or of the error. On success the flags stay set, so later
 * calls return at once. On failure `started` is reset, so the next `initialize` begins a fresh
 * attempt. The `initialized` flag is also read by `isBigoSdkInitialized`.
 */
package io.cloudx.adapter.bigo

import androidx.annotation.Keep

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

@Keep
object Initializer : CloudXAdapterInitializer() {

    /**
     * True from the moment an attempt starts until it fails; it stays true after success.
     */
    private val started = AtomicBoolean(false)
    /**
     * Set only on success; it lets later calls return without touching the queue.
     */
    private val completed = AtomicBoolean(false)
    internal val initialized = AtomicBoolean(false)

    /**
     * Besides holding waiting listeners, this list is the lock that guards every change to the
     * three flags.
     */
    private val pending = ArrayList<CloudXAdapterInitListener>()

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val serverExtras = params.serverExtras
        val testMode = params.testMode

        // Checking the flags and enqueueing under the same lock that `resolve` takes means a
        // caller can never add itself after the queue was flushed, which would leave its listener
        // uncalled.
        synchronized(pending) {
            if (completed.get() || bigoSdkReportsInitialized(logger)) {
                logger.d("Bigo Ads SDK already initialized")
                initialized.set(true)
                listener.onInitialized()
                return
            }

            if (!started.compareAndSet(false, true)) {
                logger.d("Bigo Ads SDK init in flight; queueing listener")
                pending.add(listener)
                return
            }

            // The first caller queues itself too, so it is notified through `resolve` exactly like
            // the callers that wait.
            pending.add(listener)
        }

        // The app id is read and the SDK is called outside the lock, so queued callers are not
        // blocked while the SDK starts.
        val appId = serverExtras.getBigoAppId()
        if (appId.isNullOrEmpty()) {
            val message = "Bigo Ads appId is null or empty"
            logger.e(message)
            // A missing app id fails every queued listener, and because `started` is reset, a
            // later call with fixed extras can retry.
            resolve(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        val config = AdConfig.Builder()
            .setAppId(appId)
            .setDebug(testMode)
            .build()

        logger.d("Initializing Bigo Ads SDK v${MetadataProvider.networkSdkVersion} with appId: $appId, testMode: $testMode")

        try {
            BigoAdSdk.initialize(params.context.applicationContext, config, createInitListener(logger))
        } catch (t: Throwable) {
            logger.e("Bigo Ads SDK init threw", t)
            resolve(
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                    t.message ?: "Bigo Ads SDK init threw",
                    t
                )
            )
        }
    }

    /**
     * The completion callback is not taken as proof of success: the SDK is asked again, and a
     * callback without real initialization is reported as an initialization error.
     */
    private fun createInitListener(logger: CloudXLogger) = BigoAdSdk.InitListener {
        if (bigoSdkReportsInitialized(logger)) {
            logger.d("Bigo Ads SDK v${MetadataProvider.networkSdkVersion} initialized successfully")
            resolve(null)
            return@InitListener
        }

        val message = "Bigo Ads SDK reported init completion but is not initialized"
        logger.e(message)
        resolve(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(message))
    }

    private fun resolve(error: CloudXError?) {
        // Taking a snapshot and clearing the queue under the lock means each listener is notified
        // once. The listeners are then called outside the lock so they cannot hold up other
        // callers.
        val snapshot = synchronized(pending) {
            if (error == null) {
                initialized.set(true)
                completed.set(true)
            } else {
                // Only `started` is cleared on failure; `completed` and `initialized` stay false
                // so nothing treats the SDK as ready.
                started.set(false)
            }
            pending.toList().also { pending.clear() }
        }

        snapshot.forEach { listener ->
            if (error == null) {
                listener.onInitialized()
            } else {
                listener.onInitializationFailed(error)
            }
        }
    }
}
