/*
 * Computes reload delays with no state of its own, so callers must keep the retry count
 * themselves. nextDelay doubles a 10-second base for each retry up to a 5-minute ceiling, and
 * throttleDelay always returns that same ceiling.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Exponential backoff policy for ad reload attempts.
 *
 * Delays follow: `initial × 2^retryCount`, capped at 300 seconds (5 minutes).
 * Formula: `minOf(10s × (1 shl retryCount), 300s)`.
 */
internal object BackoffPolicy {

    /**
     * Initial backoff delay of 10 seconds (first retry).
     */
    private val initial: Duration = 10.seconds

    /**
     * Maximum backoff delay of 5 minutes (used for no-fill throttle too).
     */
    private val cap: Duration = 5.minutes

    /**
     * Computes the next backoff delay using exponential backoff strategy.
     *
     * Formula: `minOf(initial × 2^retryCount, cap)`
     *
     * - `retryCount=0` → `10s`
     * - `retryCount=1` → `20s`
     * - `retryCount=2` → `40s`
     * - `retryCount=3` → `80s`
     * - `retryCount=4` → `160s`
     * - `retryCount≥5` → `300s` (capped at 5 minutes)
     *
     * @param retryCount The current retry count (0-indexed).
     * @return The computed delay, capped at [cap].
     */
    fun nextDelay(retryCount: Int): Duration {
        // Coerce shift to safe range to prevent integer overflow
        val multiplier = 1 shl retryCount.coerceAtMost(20)
        // With the shift capped at 20, the multiplier is at most 1,048,576, so the product stays a
        // finite Duration of about 121 days before the cap below trims it.
        val delay = initial * multiplier
        // The cap is applied after multiplying; for example, retryCount 5 gives 320s, which is
        // over 300s and returns 300s.
        return if (delay > cap) cap else delay
    }

    /**
     * No-fill throttle delay: a fixed 5 minutes regardless of retry count.
     *
     * @return [cap] (5 minutes).
     */
    fun throttleDelay(): Duration = cap
}
