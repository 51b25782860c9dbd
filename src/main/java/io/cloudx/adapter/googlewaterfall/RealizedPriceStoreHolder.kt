package io.cloudx.adapter.googlewaterfall

/**
 * Holder for the installed [RealizedPriceStore] implementation. The
 * [io.cloudx.adapter.googlewaterfall.Initializer] installs the shared-prefs implementation at
 * SDK init time.
 */
object RealizedPriceStoreHolder {
    /**
     * Volatile, so a store installed on one thread is visible to readers on any other.
     */
    @Volatile
    private var current: RealizedPriceStore? = null

    /** Installs [store]; pass `null` to reset to the no-op default. */
    fun set(store: RealizedPriceStore?) {
        current = store
    }

    /** Returns the installed store, or a no-op store if no impl has been installed. */
    fun get(): RealizedPriceStore = current ?: NoOpRealizedPriceStore

    /**
     * A fallback that discards writes and always returns null, so get() never returns null itself.
     */
    private object NoOpRealizedPriceStore : RealizedPriceStore {
        override fun store(adUnitId: String, cpm: Double) = Unit
        override fun get(adUnitId: String): Double? = null
    }
}
