/*
 * Initializes the Mintegral SDK at most once and delivers that single outcome to every listener
 * that asks for it. The first caller checks appId and appKey from the server extras. It then
 * either calls the SDK's init directly or, if a probe reports that another init is already in
 * flight, polls until that init settles. Callers that arrive during this wait in pending, and
 * later callers get the cached outcome replayed. Every path ends in resolve, which records one
 * outcome under the pending lock and notifies the queued listeners.
 */
package io.cloudx.adapter.mintegral

import android.content.Context

import androidx.annotation.Keep

import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@Keep
internal object Initializer : CloudXAdapterInitializer() {

    /**
     * Set to true only on success paths, and never reset to false here.
     */
    internal val initialized = AtomicBoolean(false)

    /**
     * started lets exactly one caller own the init attempt. completed is set only inside resolve,
     * so only the first outcome is ever recorded.
     */
    private val started = AtomicBoolean(false)
    private val completed = AtomicBoolean(false)

    /**
     * These cached outcome fields are written by resolve under the pending lock and read by
     * replay.
     */
    @Volatile
    private var completedSuccess = false

    @Volatile
    private var completedError: CloudXError? = null

    /**
     * The monitor of this list also serializes the started, completed and cached-outcome
     * transitions.
     */
    private val pending = mutableListOf<CloudXAdapterInitListener>()

    /**
     * With the defaults, each poller checks about every 100 ms for up to 10_000 ms, which is
     * roughly 100 checks before it gives up.
     */
    internal var foreignInitProbe: MintegralForeignInitProbe = DefaultMintegralForeignInitProbe()
    internal var pollIntervalMs: Long = 100L
    internal var awaitCapMs: Long = 10_000L
    internal var probeScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras
        val testMode = params.testMode

        synchronized(pending) {
            // When the SDK status already reads completed, this returns success without queueing
            // the listener or touching started or completed.
            if (mbridgeStatusCompleted()) {
                logger.d("Mintegral SDK already initialized (status COMPLETED)")
                initialized.set(true)
                listener.onInitialized()
                return
            }
            if (completed.get()) {
                logger.d("Mintegral SDK init already resolved; replaying cached result")
                replay(listener)
                return
            }
            // If two threads race here, only one wins the compare-and-set. The other finds started
            // already true, is queued, and is notified when resolve runs.
            if (!started.compareAndSet(false, true)) {
                logger.d("Mintegral SDK init in flight; queueing listener")
                pending.add(listener)
                return
            }
            // The owner also queues its own listener, so resolve notifies it together with any
            // callers queued later.
            pending.add(listener)
        }

        val appId = serverExtras.getMintegralAppId()
        val appKey = serverExtras.getMintegralAppKey()

        // started stays true after this failure, so later calls replay the cached failure instead
        // of retrying.
        if (appId.isNullOrEmpty()) {
            val msg = "Mintegral appId is null or empty"
            logger.e(msg)
            resolve(false, CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        if (appKey.isNullOrEmpty()) {
            val msg = "Mintegral appKey is null or empty"
            logger.e(msg)
            resolve(false, CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        // This sets a static SDK flag, so it affects the whole process.
        MBridgeConstans.DEBUG = testMode

        setChannelCode(logger)

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        logger.d("Initializing Mintegral SDK v17.1.81 with appId: $appId, testMode: $testMode")

        val configMap = sdk.getMBConfigurationMap(appId, appKey)

        // If the probe throws, the result becomes null and is treated like "not in flight", so a
        // direct init still proceeds.
        val foreignInFlight = runCatching {
            foreignInitProbe.isInitInFlight(sdk)
        }.onFailure { t ->
            logger.w("Foreign-init probe threw: ${t.message}; falling through to direct init")
        }.getOrNull()

        // Only a definite true yields to the other init.
        if (foreignInFlight == true) {
            logger.i("CloudX detected a foreign Mintegral init in flight; yielding and polling for it to settle")
            pollForeignInitAndResolve(sdk, logger)
            return
        }

        callSdkInit(sdk, configMap, context.applicationContext, logger)
    }

    /**
     * Waits for another init to finish instead of starting a second one, then maps its end state
     * to this adapter's result.
     */
    private fun pollForeignInitAndResolve(sdk: MBridgeSDK, logger: CloudXLogger) {
        probeScope.launch {
            val settled = withTimeoutOrNull(awaitCapMs) {
                while (true) {
                    delay(pollIntervalMs)
                    val inFlight = runCatching {
                        foreignInitProbe.isInitInFlight(sdk)
                    }.onFailure { t ->
                        logger.w("Foreign-init probe threw mid-poll: ${t.message}; keep polling")
                    }.getOrNull()
                    // A null from a failed probe does not end the loop. Only a definite false
                    // counts as settled.
                    if (inFlight == false) {
                        return@withTimeoutOrNull true
                    }
                }
            }
            if (settled == true) {
                // A null from isSdkInited counts as not initialized unless the SDK status is
                // completed.
                val inited = mbridgeStatusCompleted(sdk) || foreignInitProbe.isSdkInited(sdk) == true
                if (inited) {
                    logger.i("Foreign Mintegral init settled successfully; CloudX resolving success")
                    initialized.set(true)
                    resolve(true, null)
                } else {
                    logger.e("Foreign Mintegral init settled without success")
                    resolve(
                        false,
                        CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                            "Mintegral SDK init settled by a foreign mediator without success"
                        )
                    )
                }
            } else {
                // withTimeoutOrNull returned null, so the cap elapsed while the probe still
                // reported in flight or kept failing.
                logger.e("CloudX yielded to a foreign Mintegral init but it did not settle within ${awaitCapMs}ms")
                resolve(
                    false,
                    CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                        "Mintegral SDK init by a foreign mediator did not settle within ${awaitCapMs}ms"
                    )
                )
            }
        }
    }

    /**
     * Starts the SDK init with our own status listener. Whichever of the callback, the thrown
     * error or the backstop resolves first wins.
     */
    private fun callSdkInit(
        sdk: MBridgeSDK,
        configMap: Map<String, String>,
        appContext: Context,
        logger: CloudXLogger
    ) {
        try {
            sdk.init(configMap, appContext, object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    logger.d("Mintegral SDK v17.1.81 initialized successfully")
                    initialized.set(true)
                    resolve(true, null)
                }

                override fun onInitFail(errorMessage: String?) {
                    // A null message from the SDK is replaced with a fixed text, so the error
                    // always has a description.
                    val errorMsg = errorMessage ?: "Unknown initialization error"
                    logger.e("Mintegral SDK failed to initialize: $errorMsg")
                    resolve(
                        false,
                        CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(errorMsg)
                    )
                }
            })
        } catch (t: Throwable) {
            // A throwing init resolves as failure at once, which also stops the backstop from
            // being armed below.
            logger.e("Mintegral SDK init threw: ${t.message}")
            resolve(
                false,
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(t.message)
            )
        }

        // This is skipped when the outcome is already known, for example when init threw or the
        // SDK called back before returning.
        if (!completed.get()) {
            armReverseRaceBackstop(sdk, logger)
        }
    }

    /**
     * Covers the case where the SDK completes but our listener is never called, by polling the SDK
     * status until resolve has run or the cap elapses.
     */
    private fun armReverseRaceBackstop(sdk: MBridgeSDK, logger: CloudXLogger) {
        probeScope.launch {
            // On timeout the init is resolved as failed, so queued listeners are not left
            // waiting; a later SDK callback then finds it already resolved.
            val watched = withTimeoutOrNull(awaitCapMs) {
                while (true) {
                    // Checking both before and after the delay lets the loop stop soon after a
                    // callback has resolved.
                    if (completed.get()) return@withTimeoutOrNull
                    delay(pollIntervalMs)
                    if (completed.get()) return@withTimeoutOrNull
                    if (mbridgeStatusCompleted(sdk)) {
                        logger.i("Mintegral init resolved via status backstop (our listener was likely orphaned by a foreign mediator)")
                        initialized.set(true)
                        resolve(true, null)
                        return@withTimeoutOrNull
                    }
                }
            }
            // Every normal exit from the block returns Unit, not null, so null here means only
            // that the timeout fired.
            if (watched == null) {
                val msg = "Mintegral SDK init did not complete within ${awaitCapMs}ms"
                logger.e(msg)
                resolve(false, CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(msg))
            }
        }
    }

    /**
     * Mirrors the notification in resolve, using the cached outcome for a caller that arrives
     * after completion.
     */
    private fun replay(listener: CloudXAdapterInitListener) {
        if (completedSuccess) {
            listener.onInitialized()
        } else {
            listener.onInitializationFailed(
                completedError ?: CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                    "Mintegral init failed (no detail)"
                )
            )
        }
    }

    /**
     * Only the first call records an outcome; later calls return without notifying anyone.
     * Listeners are called from a copy outside the lock, so their callbacks do not run while the
     * lock is held.
     */
    private fun resolve(success: Boolean, error: CloudXError?) {
        val snapshot: List<CloudXAdapterInitListener>
        synchronized(pending) {
            if (!completed.compareAndSet(false, true)) return
            completedSuccess = success
            completedError = error
            snapshot = pending.toList()
            pending.clear()
        }
        snapshot.forEach { listener ->
            if (success) {
                listener.onInitialized()
            } else {
                listener.onInitializationFailed(
                    error ?: CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                        "Mintegral init failed (no detail)"
                    )
                )
            }
        }
    }

    /**
     * Registers the mediator channel code with the Mintegral SDK through a reflective call;
     * failures are only logged.
     */
    private fun setChannelCode(logger: CloudXLogger) {
        try {
            val aaClass = Class.forName("com.mbridge.msdk.foundation.same.net.Aa")
            val method = aaClass.getDeclaredMethod("b", String::class.java)
            // The lookup uses a declared method, so it is made accessible before it is called. The
            // null receiver in invoke means the method is treated as static.
            method.isAccessible = true
            method.invoke(null, "Y+H6DFttYrPQYcIAicKwJQKQYrN=")
            logger.d("Channel code set successfully")
        } catch (t: Throwable) {
            logger.w("Failed to set channel code: ${t.message}")
        }
    }
}
