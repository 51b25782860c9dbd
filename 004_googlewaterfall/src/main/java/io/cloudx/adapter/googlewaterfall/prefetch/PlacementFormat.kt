/*
 * Maps config strings to a format case-insensitively, returning null for null or unknown values.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

/** Ad formats supported by prefetch: Banner and Mrec. */
enum class PlacementFormat {
    Banner, Mrec;

    companion object {
        fun fromString(raw: String?): PlacementFormat? = when (raw?.lowercase()) {
            "banner" -> Banner
            "mrec" -> Mrec
            else -> null
        }
    }
}
