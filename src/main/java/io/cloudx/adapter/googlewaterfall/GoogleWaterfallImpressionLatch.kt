package io.cloudx.adapter.googlewaterfall

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One-shot invoker for `onAdImpression` with an opportunistic ILRD-based win
 * and a short grace-window fallback.
 */
internal class GoogleWaterfallImpressionLatch(
    private val scope: CoroutineScope,
    private val graceMs: Long = ILRD_FALLBACK_GRACE_MS,
) {
    /**
     * Shared by win and the fallback coroutine, so only one caller can ever claim the impression.
     */
    private val fired = AtomicBoolean(false)
    private var fallbackJob: Job? = null

    /** Claims the win. Returns true the first time it's called; false thereafter. */
    fun win(): Boolean = fired.compareAndSet(false, true)

    /**
     * Schedules a fallback emit after [graceMs] unless [win] was already called
     * (opportunistic branch) – in which case the scheduled emit is a no-op.
     */
    fun scheduleFallback(emit: () -> Unit) {
        // Rescheduling replaces any pending fallback, so at most one delayed emit is outstanding.
        fallbackJob?.cancel()
        fallbackJob = scope.launch {
            delay(graceMs)
            // emit runs only if nothing claimed the win during the grace window, 250 ms by
            // default.
            if (win()) emit()
        }
    }

    /**
     * Cancelling does not reset fired; a latch that has won stays won.
     */
    fun cancel() {
        fallbackJob?.cancel()
        fallbackJob = null
    }
}
