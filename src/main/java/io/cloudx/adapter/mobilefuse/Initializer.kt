package io.cloudx.adapter.mobilefuse

import androidx.annotation.Keep
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.SdkInitListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference

/**
 * MobileFuse SDK initializer.
 *
 * Thread-safe: multiple concurrent callers are coalesced via a state machine.
 */
@Keep
object Initializer : CloudXAdapterInitializer() {

    /** Internal state */
    private enum class InitState { NOT_STARTED, IN_FLIGHT, READY }

    /**
     * Only initialize moves NOT_STARTED to IN_FLIGHT, via compare-and-set; the SDK callbacks move
     * it to READY, or back to NOT_STARTED on failure.
     */
    private val state = AtomicReference(InitState.NOT_STARTED)

    /** Pending listeners waiting for init CB. */
    private val pending = ConcurrentLinkedQueue<CloudXAdapterInitListener>()

    /** Test mode flag for internal use. */
    @Volatile
    internal var testMode: Boolean = false
        /**
         * Written only by the caller that wins the compare-and-set. BidRequestExtrasProvider reads
         * it, so bid tokens carry that caller's mode.
         */
        private set

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger

        // Fast-path: already ready
        if (state.get() == InitState.READY) {
            logger.d("MobileFuse SDK already initialized")
            // Called on the caller's thread without queueing, since no flush will ever run for it.
            listener.onInitialized()
            return
        }

        // Enqueue listener
        pending.add(listener)

        // Try to become the initializer. Otherwise an init is already in-flight
        // or has already completed.
        if (!state.compareAndSet(InitState.NOT_STARTED, InitState.IN_FLIGHT)) {
            logger.d("MobileFuse SDK initialization already in progress; queued listener")
            // At this point we may have initialized and flushed or will be flushed.
            when {
                // Init may have finished and flushed between the fast-path check and the enqueue
                // above. Flushing again delivers this listener instead of leaving it queued with
                // no flush to come.
                state.get() == InitState.READY -> flushSuccess(reason = logger.toString())
                else -> { /* wait for in-flight init */ }
            }
            return
        }

        // We are the single owner for this init attempt.
        testMode = params.testMode
        logger.d("Setting MobileFuse test mode: $testMode")
        // Test flags from callers queued behind this one are ignored. The mode is set before
        // MobileFuse.init so the SDK starts in it.
        MobileFuseSettings.setTestMode(testMode)

        // Register mediation identifier
        MobileFuseSettings.setSdkAdapter(
            "cloudx_bidding",
            AdapterVersion
        )

        logger.d("Initializing MobileFuse SDK")

        // Kick off SDK init
        MobileFuse.init(object : SdkInitListener {
            override fun onInitError() {
                // Reset so a later caller can retry
                state.set(InitState.NOT_STARTED)
                val err = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError("MobileFuse SDK init failed")
                // State is reset before flushing, so a listener that calls initialize again from
                // its failure callback starts a fresh attempt instead of queueing behind a
                // finished one.
                flushFailure(err, reason = "MobileFuse SDK failed to initialize")
            }

            override fun onInitSuccess() {
                // READY is set before the flush, so callers arriving mid-flush take the fast path
                // or flush for themselves.
                state.set(InitState.READY)
                flushSuccess(reason = "MobileFuse SDK successfully initialized")
            }
        })
    }

    /** Flush all queued listeners as success and clear the queue. */
    private fun flushSuccess(reason: String) {
        // Polling until empty also drains listeners added during the flush. Each poll removes one
        // entry, so no listener is called twice.
        while (true) {
            val listener = pending.poll() ?: break
            listener.onInitialized()
        }
    }

    /** Flush all queued listeners as failure and clear the queue. */
    private fun flushFailure(error: CloudXError, reason: String) {
        while (true) {
            val listener = pending.poll() ?: break
            listener.onInitializationFailed(error)
        }
    }

    /** Visible for unit tests to reset static state. */
    internal fun __resetStateForTesting() {
        pending.clear()
        state.set(InitState.NOT_STARTED)
        testMode = false
    }

    /** Visible for unit tests: prime in-flight state with an attached listener. */
    internal fun __primeInFlightWithListenerForTesting(listener: CloudXAdapterInitListener) {
        state.set(InitState.IN_FLIGHT)
        pending.add(listener)
    }

    /** Visible for unit tests: simulate SDK success callback. */
    internal fun __simulateSdkInitSuccessForTesting() {
        state.set(InitState.READY)
        flushSuccess(reason = "test-only synthetic success")
    }

    /** Visible for unit tests: simulate SDK failure callback. */
    internal fun __simulateSdkInitFailureForTesting() {
        state.set(InitState.NOT_STARTED)
        val err = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError("test-only synthetic failure")
        flushFailure(err, reason = "test-only synthetic failure")
    }
}
