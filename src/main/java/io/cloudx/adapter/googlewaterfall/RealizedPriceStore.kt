package io.cloudx.adapter.googlewaterfall

/**
 * Persists the realized AdMob impression CPM per ad unit id.
 */
interface RealizedPriceStore {
    /**
     * Implementations may drop invalid input. get returns null when no usable price is known.
     */
    fun store(adUnitId: String, cpm: Double)
    fun get(adUnitId: String): Double?
}
