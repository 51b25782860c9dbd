@file:JvmName("VerveAdViewAdapterKt")

package io.cloudx.adapter.verve

import io.cloudx.sdk.adapter.CloudXAdViewSize
import net.pubnative.lite.sdk.models.AdSize

/**
 * Passed to every HyBid ad and native request as its mediation vendor name.
 */
internal const val MEDIATION_VENDOR = "cloudx"

// MREC, or any 300x250 size, renders as a medium rectangle; everything else as a standard banner.
internal fun adSizeFor(size: CloudXAdViewSize): AdSize = when {
    // A size such as 728x90 falls through to 320x50.
    size == CloudXAdViewSize.MREC || (size.w == 300 && size.h == 250) -> AdSize.SIZE_300x250
    else -> AdSize.SIZE_320x50
}
