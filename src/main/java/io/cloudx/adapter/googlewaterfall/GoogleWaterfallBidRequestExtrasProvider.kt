package io.cloudx.adapter.googlewaterfall

import androidx.annotation.VisibleForTesting

import io.cloudx.adapter.googlewaterfall.prefetch.FillEntry
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementFormat
import io.cloudx.sdk.CloudXAdFormat

import org.json.JSONObject

/** Translate a SDK [CloudXAdFormat] to the compact prefetch-wire [PlacementFormat]. */
@VisibleForTesting
fun CloudXAdFormat.toPlacementFormat(): PlacementFormat? = when (name) {
    "BANNER" -> PlacementFormat.Banner
    "MREC" -> PlacementFormat.Mrec
    "INTERSTITIAL" -> PlacementFormat.Interstitial
    "REWARDED" -> PlacementFormat.Rewarded
    "APP_OPEN" -> PlacementFormat.AppOpen
    "NATIVE" -> PlacementFormat.Native
    else -> null
}

/**
 * Serialize a [FillEntry] to JSON. Optional fields are written only when present.
 * [realizedEcpm] is sent as the top-level `lastRealizedEcpm` field when **> 0**
 * and omitted otherwise.
 */
internal fun FillEntry.toJson(realizedEcpm: Double): JSONObject = JSONObject().apply {
    // adUnitId is always written; the fields below appear only when non-null.
    put("adUnitId", adUnitId)
    winnerSourceName?.let { put("winnerSourceName", it) }
    winnerInstanceName?.let { put("winnerInstanceName", it) }
    mediationGroupName?.let { put("mediationGroupName", it) }
    creativeId?.let { put("creativeId", it) }
    responseId?.let { put("responseId", it) }
    // Zero or negative values are left out, so 0.0 is never sent as lastRealizedEcpm.
    if (realizedEcpm > 0.0) put("lastRealizedEcpm", realizedEcpm)
}
