/*
 * Bridges the HyBid SDK to CloudX by reading the SDK version, pulling Verve settings out of a
 * Bundle, converting native assets, and translating thrown errors into CloudX errors. Each Bundle
 * reader tries several key spellings in a fixed order and returns the first one present, so it
 * gives null only when none is set. Error translation sorts HyBid error codes into CloudX
 * categories and keeps the original throwable.
 */
package io.cloudx.adapter.verve

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle

import androidx.core.net.toUri

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.HyBidErrorCode

internal const val VerveHybidVersion = "3.7.1"
/**
 * Appends ".0" to the HyBid version to form the adapter version.
 */
internal const val AdapterVersionName = "$VerveHybidVersion.0"
internal fun verveHybidSdkVersion(): String {
    // An exception from HyBid, or a blank version string, falls back to the constant above.
    return runCatching { HyBid.getHyBidVersion() }.getOrNull()?.takeIf { it.isNotBlank() }
        ?: VerveHybidVersion
}

/**
 * Key order sets priority: "appToken" beats "app_token", which beats "pn_app_token".
 */
internal fun Bundle.getVerveAppToken(): String? =
    getString("appToken") ?: getString("app_token") ?: getString("pn_app_token")

internal fun Bundle.getVerveZoneId(): String? =
    getString("zoneId") ?: getString("zone_id") ?: getString("placement_id")

/**
 * A missing key reads as false.
 */
internal fun Bundle.shouldAlwaysRewardUser(): Boolean =
    getBoolean("shouldAlwaysRewardUser", false)

/**
 * Null, empty or whitespace-only strings give null rather than an empty Uri.
 */
internal fun String?.toNonBlankUri(): Uri? =
    this?.takeIf { it.isNotBlank() }?.toUri()

internal fun Bitmap?.toNativeDrawable(resources: Resources): BitmapDrawable? =
    this?.let { BitmapDrawable(resources, it) }

/**
 * A throwable that is not a HyBidError has a null code and maps to ADAPTER_INTERNAL_ERROR. For
 * example, an IllegalStateException with message "x" yields that code with description "x".
 */
internal fun Throwable.toVerveCloudXError(): CloudXError {
    val hyBidError = this as? HyBidError
    val errorCode = when (hyBidError?.errorCode) {
        HyBidErrorCode.NO_FILL,
        HyBidErrorCode.NULL_AD,
        HyBidErrorCode.AUCTION_NO_AD,
            -> CloudXErrorCode.ADAPTER_NO_FILL

        HyBidErrorCode.NOT_INITIALISED,
            -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED

        HyBidErrorCode.DISABLED_FORMAT,
        HyBidErrorCode.DISABLED_RENDERING_ENGINE,
        HyBidErrorCode.INVALID_ASSET,
        HyBidErrorCode.UNSUPPORTED_ASSET,
            -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION

        HyBidErrorCode.INVALID_ZONE_ID,
        HyBidErrorCode.INVALID_SIGNAL_DATA,
        HyBidErrorCode.INVALID_URL,
        HyBidErrorCode.INVALID_AD,
            -> CloudXErrorCode.ADAPTER_BAD_REQUEST

        HyBidErrorCode.PARSER_ERROR,
        HyBidErrorCode.SERVER_ERROR_PREFIX,
        HyBidErrorCode.ERROR_TRACKING_URL,
            -> CloudXErrorCode.ADAPTER_SERVER_ERROR

        HyBidErrorCode.ERROR_RENDERING_BANNER,
        HyBidErrorCode.ERROR_RENDERING_INTERSTITIAL,
        HyBidErrorCode.ERROR_RENDERING_REWARDED,
            -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED

        HyBidErrorCode.MRAID_PLAYER_ERROR,
        HyBidErrorCode.VAST_PLAYER_ERROR,
        HyBidErrorCode.ERROR_TRACKING_JS,
            -> CloudXErrorCode.ADAPTER_WEBVIEW_ERROR

        HyBidErrorCode.INTERNAL_ERROR,
        HyBidErrorCode.UNKNOWN_ERROR,
        HyBidErrorCode.OUT_OF_MEMORY,
        null,
            -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR

        HyBidErrorCode.EXPIRED_AD,
            -> CloudXErrorCode.ADAPTER_AD_EXPIRED

        HyBidErrorCode.INVALID_VIEW_BINDER,
        HyBidErrorCode.ERROR_LOADING_FEEDBACK,
            -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
    }

    // A null message falls back to the chosen code's own description.
    return toCloudXError(
        code = errorCode,
        description = message ?: errorCode.description,
        cause = this,
    )
}
