/*
 * Parses the configured placement type case-insensitively; null or any value other than "admob"
 * yields null.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

/**
 * Placement type as configured by the client app, independent of the CloudX SDK's Format enum.
 * Only AdMob is supported.
 */
enum class PlacementType {
    AdMob;

    companion object {
        fun fromString(raw: String?): PlacementType? = when (raw?.lowercase()) {
            "admob" -> AdMob
            else -> null
        }
    }
}
