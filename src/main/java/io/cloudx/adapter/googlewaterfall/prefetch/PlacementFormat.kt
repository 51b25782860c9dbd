/*
 * Maps config strings to a format case-insensitively, returning null for null or unknown values.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

/** Ad formats of the prefetch wire; Banner, Mrec, AppOpen and Native are prefetched. */
enum class PlacementFormat {
    Banner, Mrec, Interstitial, Rewarded, AppOpen, Native;

    companion object {
        fun fromString(raw: String?): PlacementFormat? = when (raw?.lowercase()) {
            "banner" -> Banner
            "mrec" -> Mrec
            "app_open", "appopen" -> AppOpen
            "native" -> Native
            else -> null
        }
    }
}
