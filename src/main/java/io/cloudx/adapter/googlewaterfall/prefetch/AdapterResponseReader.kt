/*
 * Turns a possibly null Google ResponseInfo from an ad load into a flat ExtractedFill: the probe
 * instance names seen, the winning adapter's source and instance names, and the mediation group
 * name. Each part is read on its own, so a missing piece empties only its own field.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.ResponseInfo

/**
 * Extracts fill-time attribution from a Google `ResponseInfo` object.
 */
internal object AdapterResponseReader {

    /**
     * Result of extracting fill-time attribution from a [ResponseInfo].
     *
     * @property probesTriggered The list of `adSourceInstanceName` values that started with `"Probe_F"`.
     * @property winnerSourceName The `adSourceName` of the winning adapter response, or null.
     * @property winnerInstanceName The `adSourceInstanceName` of the winning adapter response, or null.
     * @property mediationGroupName Extracted from `responseExtras["mediation_group_name"]`, or null.
     */
    data class ExtractedFill(
        val probesTriggered: List<String>,
        val winnerSourceName: String?,
        val winnerInstanceName: String?,
        val mediationGroupName: String?,
    )

    /**
     * Extracts fill attribution from a [ResponseInfo].
     * All string values are returned `null` if they are absent or blank.
     * A missing `adapterResponses` list is treated as empty.
     *
     * @param info The response info from an adapter load callback. May be null.
     * @return [ExtractedFill] with all fields populated or defaulted to null/empty.
     */
    fun extract(info: ResponseInfo?): ExtractedFill {
        /**
         * A null info gives the same empty shape as a response with nothing in it, so callers
         * never need a separate null branch.
         */
        if (info == null) {
            return ExtractedFill(
                probesTriggered = emptyList(),
                winnerSourceName = null,
                winnerInstanceName = null,
                mediationGroupName = null,
            )
        }

        /**
         * Keeps instance names that start with the exact, case-sensitive prefix, in response order
         * and with duplicates; for example, [Probe_F1, Other, Probe_F1] yields [Probe_F1,
         * Probe_F1].
         */
        val probesTriggered = info.adapterResponses.orEmpty()
            .mapNotNull { ar -> ar.adSourceInstanceName.takeIf { it.startsWith("Probe_F") } }

        /**
         * When no adapter loaded, this is null, and the safe calls below turn both winner names
         * into null.
         */
        val winner = info.loadedAdapterResponseInfo
        val winnerSourceName = winner?.adSourceName?.takeIf { it.isNotBlank() }
        val winnerInstanceName = winner?.adSourceInstanceName?.takeIf { it.isNotBlank() }

        /**
         * A missing bundle, a missing key or a blank value all end up as null.
         */
        val mediationGroupName = info.responseExtras
            ?.getString("mediation_group_name")
            ?.takeIf { it.isNotBlank() }

        return ExtractedFill(
            probesTriggered = probesTriggered,
            winnerSourceName = winnerSourceName,
            winnerInstanceName = winnerInstanceName,
            mediationGroupName = mediationGroupName,
        )
    }
}
