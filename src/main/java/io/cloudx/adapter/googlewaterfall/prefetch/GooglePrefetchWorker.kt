package io.cloudx.adapter.googlewaterfall.prefetch

import android.os.SystemClock

import io.cloudx.sdk.CloudXLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Owner of one [PlacementController] per placement, keyed by ad unit id.
 *
 * Cooperative cadence loop ([TICK_INTERVAL_MS]):
 *  - [FillState.Idle] → start a load.
 *  - [FillState.Cached] whose fill has expired ([PlacementController.markFillExpired])
 *    → start a fresh load immediately; otherwise give the controller a chance to
 *    refresh ([PlacementController.maybeStartRefresh]).
 *  - [FillState.Loading] that exceeded [LOAD_TIMEOUT_MS]
 *    → mark the load as timed out.
 *  - [FillState.Backoff] that elapsed → clear the backoff and start a fresh load.
 */
internal class GooglePrefetchWorker(
    placements: List<PlacementConfig>,
    private val logger: CloudXLogger,
    private val scope: CoroutineScope,
    adLoaderFactory: (PlacementConfig) -> AdLoader<*>,
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
) {
    // Built once at construction, so the set of placements is fixed for the worker's lifetime.
    // associate keeps insertion order, and a duplicate adUnitId keeps only the last config.
    private val controllers: Map<String, PlacementController<*>> =
        placements.associate { cfg ->
            cfg.adUnitId to newController(cfg, logger, scope, adLoaderFactory, clock)
        }

    private var loopJob: Job? = null

    /** Begin the cooperative [TICK_INTERVAL_MS] cadence loop. No-op while already running. */
    fun start() {
        // A cancelled or completed job is not active, so start() can launch a new loop after the
        // previous one ended.
        if (loopJob?.isActive == true) {
            logger.w("GooglePrefetchWorker.start() called while already running")
            return
        }
        loopJob = scope.launch {
            // Trigger the first load on every placement immediately at start.
            controllers.values.forEach { it.startLoad() }
            while (isActive) {
                // delay is a cancellation point, so shutdown() stops the loop here between ticks.
                delay(TICK_INTERVAL_MS)
                // One clock reading is shared by every controller in this tick.
                val now = clock()
                controllers.values.forEach { controller ->
                    when (val state = controller.state) {
                        is FillState.Cached -> {
                            if (controller.markFillExpired()) {
                                controller.startLoad()
                            } else {
                                controller.maybeStartRefresh()
                            }
                        }
                        is FillState.Backoff -> {
                            // Backoff ends at or after nextAttemptAtMs. It is cleared before
                            // startLoad so the load starts from a non-backoff state.
                            if (now >= state.nextAttemptAtMs) {
                                controller.markBackoffElapsed()
                                controller.startLoad()
                            }
                        }
                        is FillState.Idle -> controller.startLoad()
                        is FillState.Loading -> {
                            // The comparison is strict and checked once per tick. With startedAtMs
                            // = 10_000, now = 71_000 is not yet a timeout but 72_000 is. Only the
                            // state is marked here; later ticks act on whatever state follows.
                            if (now - state.startedAtMs > LOAD_TIMEOUT_MS) {
                                controller.markLoadTimedOut()
                            }
                        }
                        is FillState.PermanentFail -> Unit
                    }
                }
            }
        }
        logger.d("GooglePrefetchWorker started with ${controllers.size} placements")
    }

    /**
     * Returns the current fill entries of all placements with the given format;
     * placements without a fill are skipped.
     */
    fun snapshotFills(format: PlacementFormat): List<FillEntry> {
        // Results follow placement order because controllers is insertion-ordered.
        return controllers.values
            .filter { it.config.format == format }
            .mapNotNull { it.currentFillEntry() }
    }

    /**
     * Returns the prefetched ad of runtime type [T] for the placement matching [adUnitId],
     * or null if there is no such placement or it has nothing of that type to hand out.
     */
    fun <T : Any> acquireForLoad(adUnitId: String, type: Class<T>): T? {
        return controllers[adUnitId]?.acquireIfType(type)
    }

    /** True iff this worker owns a controller for [adUnitId] (any state). */
    fun hasAdUnit(adUnitId: String): Boolean = controllers.containsKey(adUnitId)

    /** Pause every placement's prefetched ad view. */
    fun pauseAll() {
        controllers.values.forEach { it.pauseAdView() }
        logger.d("GooglePrefetchWorker pauseAll (${controllers.size})")
    }

    /** Resume every placement's prefetched ad view. */
    fun resumeAll() {
        controllers.values.forEach { it.resumeAdView() }
        logger.d("GooglePrefetchWorker resumeAll (${controllers.size})")
    }

    /**
     * Cancel the cadence loop and shut down every controller.
     */
    fun shutdown() {
        // The loop is cancelled before the controllers are shut down, so it schedules no further
        // ticks against them.
        loopJob?.cancel()
        // Clearing the job lets a later start() launch a fresh loop.
        loopJob = null
        controllers.values.forEach { it.shutdown() }
        logger.d("GooglePrefetchWorker shutdown (${controllers.size} controllers)")
    }

    private companion object {
        /** Cadence loop tick. */
        const val TICK_INTERVAL_MS: Long = 1_000L

        /** Maximum time a controller may stay in [FillState.Loading] before
         *  the worker marks the load as timed out. */
        const val LOAD_TIMEOUT_MS: Long = 61_000L
    }
}
