/*
 * Models one prefetch slot as a sealed hierarchy, so an exhaustive when must handle all five
 * states. Only Loading and Cached hold a loader, and Cached also carries the loaded ad and the
 * extracted fill attribution.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import kotlin.time.Duration

/**
 * Per-adUnitId lifecycle state of a prefetch fill.
 */
internal sealed class FillState {
    object Idle : FillState()
    data class Loading(val loader: AdLoader<*>, val startedAtMs: Long) : FillState()
    data class Cached(
        val loader: AdLoader<*>,
        val ad: Any,
        val fillTsMs: Long,
        val extracted: AdapterResponseReader.ExtractedFill,
    ) : FillState()
    data class Backoff(
        val retryCount: Int,
        val nextAttemptAtMs: Long,
        val lastDelay: Duration,
    ) : FillState()
    data class PermanentFail(val reason: String) : FillState()
}
