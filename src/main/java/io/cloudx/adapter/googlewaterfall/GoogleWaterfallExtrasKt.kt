/*
 * Reads this adapter's placement list and ad unit id from a server extras bundle. JvmName fixes
 * the class name these extension functions have when seen from Java.
 */
@file:JvmName("GoogleWaterfallExtrasKt")

package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementConfig

internal fun Bundle.getGoogleWaterfallPlacements(): List<PlacementConfig> =
    PlacementConfig.parseBundles(getParcelableArrayList(GoogleWaterfallExtras.KEY_GOOGLE_WATERFALL_PLACEMENTS))

// Returns null when the bundle has no `ad_unit_id` or it is blank.
internal fun Bundle.getAdUnitId(): String? = getString(GoogleWaterfallExtras.KEY_AD_UNIT_ID)?.takeIf { it.isNotBlank() }
