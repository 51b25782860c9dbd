/*
 * Turns placement entries from a list of Android Bundles or a JSON array string into
 * PlacementConfig values, dropping any entry that lacks a recognised type, a non-blank ad unit id
 * or a recognised format, and keeping the order of the ones that pass.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import android.os.Bundle
import org.json.JSONArray

/**
 * 10 × 60,000 = 600,000 ms, ten minutes.
 */
internal const val REFRESH_WINDOW_MS = 10 * 60_000L

/**
 * AppOpen gets 4 × 3,600,000 = 14,400,000 ms (four hours); every other format gets 3,600,000 ms
 * (one hour).
 */
internal fun PlacementFormat.fillTtlMs(): Long =
    if (this == PlacementFormat.AppOpen) 4 * 60 * 60_000L else 60 * 60_000L

internal data class PlacementConfig(
    val type: PlacementType,
    val adUnitId: String,
    val format: PlacementFormat,
) {
    companion object {

        fun parseBundles(bundles: List<Bundle>?): List<PlacementConfig> {
            if (bundles.isNullOrEmpty()) return emptyList()
            return bundles.mapNotNull { bundle ->
                val type = PlacementType.fromString(bundle.getString("type")) ?: return@mapNotNull null
                // A missing id becomes "" and " abc " becomes "abc", so whitespace-only ids are
                // dropped by the next check.
                val adUnitId = bundle.getString("adUnitId")?.trim().orEmpty()
                if (adUnitId.isBlank()) return@mapNotNull null
                val format = PlacementFormat.fromString(bundle.getString("format")) ?: return@mapNotNull null
                PlacementConfig(type, adUnitId, format)
            }
        }

        fun parseList(json: String?): List<PlacementConfig> {
            if (json.isNullOrBlank()) return emptyList()
            // Malformed JSON yields an empty list instead of throwing.
            val arr = runCatching { JSONArray(json) }.getOrElse { return emptyList() }
            return (0 until arr.length()).mapNotNull { i ->
                val obj = arr.optJSONObject(i) ?: return@mapNotNull null
                val type = PlacementType.fromString(obj.optString("type")) ?: return@mapNotNull null
                // optString gives "" for a missing key, so the blank check drops it.
                val adUnitId = obj.optString("adUnitId").trim()
                if (adUnitId.isBlank()) return@mapNotNull null
                val format = PlacementFormat.fromString(obj.optString("format")) ?: return@mapNotNull null
                PlacementConfig(type, adUnitId, format)
            }
        }
    }
}
