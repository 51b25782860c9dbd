package io.cloudx.adapter.googlewaterfall

import io.cloudx.adapter.googlewaterfall.prefetch.GooglePrefetchWorker

/**
 * Process-scoped holder for the running [GooglePrefetchWorker]. The worker instance is created
 * inside `Initializer.initialize`.
 */
internal object WorkerHolder {
    /**
     * Volatile, because the worker is set inside the init callback and may be read from other
     * threads.
     */
    @Volatile
    private var current: GooglePrefetchWorker? = null

    /** Installs [worker]; pass `null` to clear. */
    fun set(worker: GooglePrefetchWorker?) {
        current = worker
    }

    /** Returns the active worker or null if not yet initialized. */
    fun get(): GooglePrefetchWorker? = current
}
