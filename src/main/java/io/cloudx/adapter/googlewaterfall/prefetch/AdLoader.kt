package io.cloudx.adapter.googlewaterfall.prefetch

/**
 * Uniform contract for the Google ad formats. Each implementation owns one loaded ad
 * (or in-flight load) for a single ad-unit id.
 */
internal interface AdLoader<T : Any> {

    /** Starts the load. The implementation wires its listener forwarders and calls the
     * concrete `loadAd` method. Exactly one of [AdLoadCallbacks.onLoaded] /
     * [AdLoadCallbacks.onFailed] fires. */
    fun load(callbacks: AdLoadCallbacks<in T>)

    /** Pause the underlying ad. */
    fun pause()

    /** Resume the underlying ad. */
    fun resume()

    /**
     * Hand off this loader's ad to the serve-time forwarder. After this call, the
     * loader must not execute any further listener logic.
     */
    fun detachForServe()

    /**
     * Tear down the loader: clear listeners and destroy the underlying ad object as
     * appropriate.
     */
    fun destroy()
}
