/*
 * Helpers that connect the HyBid SDK to CloudX adapter code: they report versions, read placement
 * settings from a Bundle, turn nullable strings and bitmaps into Uri and drawable values, and map
 * HyBid failures onto CloudX error codes. The functions keep no state and need no call order.
 */
package io.cloudx.adapter.verve

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.HyBidErrorCode

internal const val VerveHybidVersion = "3.9.0"
internal const val AdapterVersionName = "$VerveHybidVersion.1"

/**
 * Asks HyBid for its runtime version; if that throws, or returns null or blank, it falls back to
 * the constant above.
 */
internal fun verveHybidSdkVersion(): String =
    runCatching { HyBid.getHyBidVersion() }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
        ?: VerveHybidVersion

/**
 * Tries each key in order and returns the first non-null string, so a present but empty value
 * stops the search; null means no key matched.
 */
internal inline val Bundle.verveAppToken: String?
    get() = getString("appToken")
        ?: getString("app_token")
        ?: getString("pn_app_token")

/**
 * Same lookup order rule as the app token.
 */
internal inline val Bundle.verveZoneId: String?
    get() = getString("zoneId")
        ?: getString("zone_id")
        ?: getString("placement_id")

/**
 * Missing key reads as false.
 */
internal fun Bundle.shouldAlwaysRewardUser(): Boolean =
    getBoolean("shouldAlwaysRewardUser", false)

/**
 * Null and blank input give null instead of an empty Uri.
 */
internal fun String?.toNonBlankUri(): Uri? =
    this?.takeIf(String::isNotBlank)?.let(Uri::parse)

internal fun Bitmap?.toNativeDrawable(resources: Resources): BitmapDrawable? =
    this?.let { BitmapDrawable(resources, it) }

/**
 * Any throwable that is not a HyBidError yields a null code and lands in the internal error
 * branch.
 */
internal fun Throwable.toVerveCloudXError(): CloudXError {
    val code = when ((this as? HyBidError)?.errorCode) {
        HyBidErrorCode.NO_FILL, HyBidErrorCode.NULL_AD, HyBidErrorCode.AUCTION_NO_AD -> CloudXErrorCode.ADAPTER_NO_FILL
        HyBidErrorCode.INVALID_ASSET, HyBidErrorCode.UNSUPPORTED_ASSET, HyBidErrorCode.DISABLED_FORMAT, HyBidErrorCode.DISABLED_RENDERING_ENGINE -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        HyBidErrorCode.INVALID_AD, HyBidErrorCode.INVALID_ZONE_ID, HyBidErrorCode.INVALID_SIGNAL_DATA, HyBidErrorCode.INVALID_URL -> CloudXErrorCode.ADAPTER_BAD_REQUEST
        HyBidErrorCode.NOT_INITIALISED -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED
        HyBidErrorCode.ERROR_RENDERING_BANNER, HyBidErrorCode.ERROR_RENDERING_INTERSTITIAL, HyBidErrorCode.ERROR_RENDERING_REWARDED -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED
        HyBidErrorCode.MRAID_PLAYER_ERROR, HyBidErrorCode.VAST_PLAYER_ERROR, HyBidErrorCode.ERROR_TRACKING_JS -> CloudXErrorCode.ADAPTER_WEBVIEW_ERROR
        HyBidErrorCode.PARSER_ERROR, HyBidErrorCode.SERVER_ERROR_PREFIX, HyBidErrorCode.ERROR_TRACKING_URL -> CloudXErrorCode.ADAPTER_SERVER_ERROR
        HyBidErrorCode.EXPIRED_AD -> CloudXErrorCode.ADAPTER_AD_EXPIRED
        HyBidErrorCode.INVALID_VIEW_BINDER, HyBidErrorCode.ERROR_LOADING_FEEDBACK -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        HyBidErrorCode.OUT_OF_MEMORY, HyBidErrorCode.RESOURCE_EXHAUSTION, HyBidErrorCode.INTERNAL_ERROR, HyBidErrorCode.UNKNOWN_ERROR, null -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }

    // Without a throwable message, the chosen code's description becomes the text; the original
    // throwable is passed along as the cause.
    return toCloudXError(code, message ?: code.description, this)
}
