package io.cloudx.adapter.googlewaterfall.prefetch

/**
 * One successful Google prefetch fill together with its attribution.
 */
internal data class FillEntry(
    val adUnitId: String,
    val format: PlacementFormat,
    val probesTriggered: List<String>,
    val winnerSourceName: String?,
    val winnerInstanceName: String?,
    val mediationGroupName: String?,
    val creativeId: String? = null,
    val responseId: String? = null,
)
