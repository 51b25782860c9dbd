/*
 * Models one prefetch slot as a sealed hierarchy, so an exhaustive when must handle all five
 * states. Only Loading and Cached hold an AdView, and Cached also carries the extracted fill
 * attribution.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.AdView
import kotlin.time.Duration

/**
 * Per-adUnitId lifecycle state of a prefetch fill.
 */
internal sealed class FillState {
    object Idle : FillState()
    data class Loading(val adView: AdView, val startedAtMs: Long) : FillState()
    data class Cached(
        val adView: AdView,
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
