/*
 * Holds the server extras keys this adapter reads from its bundles.
 */
package io.cloudx.adapter.googlewaterfall

object GoogleWaterfallExtras {
    const val KEY_GOOGLE_WATERFALL_PLACEMENTS: String = "googleWaterfallPlacements"
    const val KEY_AD_UNIT_ID: String = "ad_unit_id"
}
