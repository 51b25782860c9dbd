/*
 * Drives one preloaded ad per placement config through a fill lifecycle. startLoad builds a
 * loader and moves Idle to Loading. The ad listener callbacks move Loading to Cached, Backoff or
 * PermanentFail. An outside scheduler moves Loading to Backoff on timeout and Backoff back to
 * Idle. acquireIfType hands out the cached ad and returns to Idle so a refill can start, and shutdown
 * destroys whatever loader is still held. Every method shares the state field and a retry counter,
 * and only the Loading and Cached states hold a loader.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import io.cloudx.sdk.CloudXLogger
import kotlinx.coroutines.CoroutineScope

/**
 * One config entry = one loader at a time. State machine per [FillState]. Owns loader disposal via
 * [shutdown]. State-changing calls are synchronized to be defensive.
 */
internal class PlacementController<T : Any>(
    val config: PlacementConfig,
    private val logger: CloudXLogger,
    private val scope: CoroutineScope,
    /** Build a new loader given this controller's adUnitId + format. Injectable for tests. */
    private val adLoaderFactory: (PlacementConfig) -> AdLoader<out T>,
    private val clock: () -> Long = { System.currentTimeMillis() }
) {
    // Volatile so that the methods which read without the lock (state, currentFillEntry,
    // pauseAdView, resumeAdView) see the latest transition.
    @Volatile
    private var _state: FillState = FillState.Idle
    val state: FillState get() = _state

    // Counts consecutive failures and timeouts since the last fill and is passed to
    // BackoffPolicy.nextDelay as a zero-based index; only onAdLoaded resets it to 0.
    private var persistentRetryCount: Int = 0

    /**
     * Begin a fresh load. Caller must ensure state is [FillState.Idle]. Builds a new loader,
     * starts the preload, transitions to [FillState.Loading].
     */
    @Synchronized
    fun startLoad() {
        // require throws IllegalArgumentException outside Idle, so a second call while Loading or
        // Cached cannot orphan the loader already held.
        require(_state is FillState.Idle) {
            "[${config.adUnitId}] startLoad called in state=$_state, expected Idle"
        }
        val loader = adLoaderFactory(config)
        // State becomes Loading before load, so a callback arriving during or after the call
        // passes the Loading check; the timestamp records when this attempt began.
        _state = FillState.Loading(loader, clock())
        // Every result routes back into this controller, where each handler first checks that the
        // state is still Loading.
        loader.load(object : AdLoadCallbacks<T> {
            override fun onLoaded(loader: AdLoader<*>, ad: T, responseInfo: ResponseInfo?) =
                this@PlacementController.onAdLoaded(ad, responseInfo)
            override fun onFailed(loader: AdLoader<*>, code: Int, responseInfo: ResponseInfo?) =
                this@PlacementController.onAdFailedToLoad(code, responseInfo)
        })
        logger.d("[${config.adUnitId}] Loading started")
    }

    @Synchronized
    fun onAdLoaded(ad: Any, info: ResponseInfo?) {
        // Callbacks arriving after a timeout, acquire or shutdown find a state other than Loading
        // and are dropped with a warning.
        val loading = _state as? FillState.Loading ?: run {
            logger.w("[${config.adUnitId}] onAdLoaded ignored, state=$_state"); return
        }
        // extract pulls the probe labels and winner names out of the response metadata, and the
        // result is kept for inventory reporting.
        val extracted = AdapterResponseReader.extract(info)
        // Cached keeps the same loader and its ad plus the fill time, and the counter reset means the next
        // failure starts backoff at index 0 again.
        _state = FillState.Cached(loading.loader, ad, clock(), extracted)
        persistentRetryCount = 0
        // A fill without probe labels points to a configuration problem or a test ad, so warn.
        if (extracted.probesTriggered.isEmpty()) {
            logger.w(
                "[${config.adUnitId}] Fill cached with NO probe labels. Possible causes, most likely first:\n" +
                "  1. No probes are configured correctly for this ad unit.\n" +
                "  2. The bid cleared above the highest configured probe — add probes at a higher eCPM trigger than the current highest to capture the upper range of bids.\n" +
                "  3. This is a test ad skipping the waterfall, meaning no probes are triggered."
            )
        } else {
            logger.d("[${config.adUnitId}] Cached probes=${extracted.probesTriggered.size} winner=${extracted.winnerSourceName}/${extracted.winnerInstanceName}")
        }
    }

    @Synchronized
    fun onAdFailedToLoad(code: Int, responseInfo: ResponseInfo? = null) {
        val loading = _state as? FillState.Loading ?: run {
            logger.w("[${config.adUnitId}] onAdFailedToLoad ignored, state=$_state"); return
        }
        // The failed loader is destroyed at once; the next attempt gets a fresh one from
        // adLoaderFactory via startLoad.
        loading.loader.destroy()

        // responseInfo defaults to null and is used only for logging here.
        if (responseInfo != null) {
            val extracted = AdapterResponseReader.extract(responseInfo)
            logger.d("[${config.adUnitId}] onAdFailedToLoad probes=${extracted.probesTriggered} winner=${extracted.winnerSourceName}")
        }

        // Only ERROR_CODE_APP_ID_MISSING (8) is treated as unrecoverable: the publisher
        // manifest lacks APPLICATION_ID, which needs a manifest fix and an SDK restart.
        // Every other failure goes through the backoff path.
        val isPermanentFailure = code == AdRequest.ERROR_CODE_APP_ID_MISSING
        // PermanentFail has no exit except shutdown, which forces Idle; startLoad and
        // markBackoffElapsed both refuse to act from it.
        if (isPermanentFailure) {
            _state = FillState.PermanentFail("ERROR_CODE_APP_ID_MISSING (publisher manifest issue)")
            logger.e("[${config.adUnitId}] PermanentFail: APPLICATION_ID missing from manifest. SDK restart required after manifest fix.")
            return
        }

        // Example: the first failure sets the count to 1 and asks for nextDelay(0); a third
        // consecutive failure asks for nextDelay(2).
        persistentRetryCount += 1
        // Code 1 takes throttleDelay, which gets no retry index, yet it still increments the
        // counter that later non-throttle failures use.
        val isThrottle = code == 1
        val delay = if (isThrottle) BackoffPolicy.throttleDelay()
                    else BackoffPolicy.nextDelay(persistentRetryCount - 1)
        // Backoff stores an absolute deadline from the injected clock: clock 10_000 with a 5 s
        // delay gives 15_000.
        _state = FillState.Backoff(persistentRetryCount, clock() + delay.inWholeMilliseconds, delay)
        logger.d("[${config.adUnitId}] Backoff retry=$persistentRetryCount delay=$delay code=$code")
    }

    /** Called by the scheduler when a [FillState.Loading] load has timed out. */
    @Synchronized
    fun markLoadTimedOut() {
        // If the load already finished, the state is no longer Loading and the timeout is ignored
        // silently.
        val loading = _state as? FillState.Loading ?: return
        loading.loader.destroy()
        // Timeouts share the failure counter and the count-based delay, never the throttle delay.
        persistentRetryCount += 1
        val delay = BackoffPolicy.nextDelay(persistentRetryCount - 1)
        _state = FillState.Backoff(persistentRetryCount, clock() + delay.inWholeMilliseconds, delay)
        logger.w("[${config.adUnitId}] Load timed out; Backoff retry=$persistentRetryCount delay=$delay")
    }

    /** Called by the scheduler when [FillState.Backoff] elapses; returns to [FillState.Idle]. */
    @Synchronized
    fun markBackoffElapsed() {
        // The deadline is not checked here; the scheduler decides when it has passed, and a later
        // startLoad is still needed to load again.
        val backoff = _state as? FillState.Backoff ?: return
        _state = FillState.Idle
        logger.d("[${config.adUnitId}] Backoff elapsed (retry=${backoff.retryCount})")
    }

    /** Called by the scheduler on a Cached fill: past its TTL it is released and the state is Idle. */
    @Synchronized
    fun markFillExpired(): Boolean = releaseIfOlderThan(config.format.fillTtlMs())

    /** A fill within [REFRESH_WINDOW_MS] of its TTL is released and a fresh load started. */
    @Synchronized
    fun maybeStartRefresh() {
        if (releaseIfOlderThan(config.format.fillTtlMs() - REFRESH_WINDOW_MS)) startLoad()
    }

    private fun releaseIfOlderThan(ageMs: Long): Boolean {
        val cached = _state as? FillState.Cached ?: return false
        if (clock() - cached.fillTsMs < ageMs) return false
        cached.loader.destroy()
        _state = FillState.Idle
        logger.d("[${config.adUnitId}] Fill older than ${ageMs}ms released")
        return true
    }

    /**
     * Caller takes the cached ad for display when it is a [type]; controller becomes
     * [FillState.Idle] so a replacement fill can be scheduled.
     */
    @Synchronized
    fun <R : Any> acquireIfType(type: Class<R>): R? {
        // Returns null whenever nothing of that type is cached (Idle, Loading, Backoff or PermanentFail).
        val cached = _state as? FillState.Cached ?: return null
        if (!type.isInstance(cached.ad)) return null
        // Hand the ad off so callbacks during display don't drive
        // controller state transitions.
        try {
            cached.loader.detachForServe()
        } catch (t: Throwable) {
            logger.w("[${config.adUnitId}] failed to replace adListener on acquire: ${t.message}")
        }
        // Once Idle, the controller no longer references the ad, so shutdown will not destroy it
        // and the caller owns its lifecycle.
        _state = FillState.Idle
        logger.d("[${config.adUnitId}] Acquired, state=Idle (refill due)")
        return type.cast(cached.ad)
    }

    /** Snapshot for inventory reporting; null unless currently Cached. */
    fun currentFillEntry(): FillEntry? {
        // _state is read once, so every field comes from the same Cached snapshot.
        val cached = _state as? FillState.Cached ?: return null
        // Probes can be empty even on a successful fill; report a synthetic single probe then.
        val probes = if (cached.extracted.probesTriggered.isEmpty())
            listOf("Probe_F0")
        else
            cached.extracted.probesTriggered
        return FillEntry(
            adUnitId = config.adUnitId,
            format = config.format,
            probesTriggered = probes,
            winnerSourceName = cached.extracted.winnerSourceName,
            winnerInstanceName = cached.extracted.winnerInstanceName,
            mediationGroupName = cached.extracted.mediationGroupName
        )
    }

    /**
     * Pause whichever loader is currently held (Loading or Cached). No-op if there's no
     * loader (Idle / Backoff / PermanentFail).
     */
    fun pauseAdView() {
        val loader = when (val s = _state) {
            is FillState.Loading -> s.loader
            is FillState.Cached -> s.loader
            else -> null
        } ?: return
        // Exceptions from pause are logged rather than rethrown, so the caller's lifecycle
        // handling keeps going.
        try { loader.pause() } catch (t: Throwable) {
            logger.w("[${config.adUnitId}] pause failed: ${t.message}")
        }
    }

    /** Symmetric with [pauseAdView]. */
    fun resumeAdView() {
        val loader = when (val s = _state) {
            is FillState.Loading -> s.loader
            is FillState.Cached -> s.loader
            else -> null
        } ?: return
        // Exceptions from resume are logged, as in pauseAdView.
        try { loader.resume() } catch (t: Throwable) {
            logger.w("[${config.adUnitId}] resume failed: ${t.message}")
        }
    }

    /** Releases the held loader, if any, and returns to [FillState.Idle]. */
    @Synchronized
    fun shutdown() {
        // Only a loader still in Loading or Cached is destroyed; an ad already taken by acquire is
        // not touched.
        when (val s = _state) {
            is FillState.Loading -> s.loader.destroy()
            is FillState.Cached -> s.loader.destroy()
            else -> { /* nothing */ }
        }
        // Idle is set in every case, including from PermanentFail and Backoff, and
        // persistentRetryCount is left as it was.
        _state = FillState.Idle
        logger.d("[${config.adUnitId}] shutdown")
    }
}
