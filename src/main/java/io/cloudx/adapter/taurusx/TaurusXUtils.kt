/*
 * Helpers for the TaurusX adapter. Bundle extensions read the app id, placement id, per-ad-unit
 * placement, mute flag and reward override from server extras. A converter turns a nullable
 * TaurusX error into a CloudXError. The readers return null for missing keys, so each caller picks
 * its own default.
 */
package io.cloudx.adapter.taurusx

import android.os.Bundle

import com.taurusx.tax.api.TaurusXAdError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

/**
 * TaurusX SDK channel identifier for CloudX mediation.
 */
const val TaurusXChannel: String = "CloudX"

/**
 * Tries three spellings of the key in order; the first non-null value wins.
 */
fun Bundle.getTaurusXAppId(): String? {
    return getString("appId")
        ?: getString("appID")
        ?: getString("app_id")
}

/**
 * placement_id takes priority over spot_id.
 */
fun Bundle.getTaurusXPlacementId(): String? {
    return getString("placement_id")
        ?: getString("spot_id")
}

/**
 * Returns null if either the nested "placements" bundle or the adUnitId key is missing.
 */
fun Bundle.getTaurusXPlacementIdForAdUnit(adUnitId: String): String? {
    return getBundle("placements")?.getString(adUnitId)
}

fun Bundle.getTaurusXIsMuted(): Boolean? {
    // Trimmed and lowercased before matching, so " TRUE " gives true and "maybe" gives null.
    return when (getString("is_muted")?.trim()?.lowercase()) {
        "1", "true", "yes" -> true
        "0", "false", "no" -> false
        else -> null
    }
}

fun Bundle.shouldAlwaysRewardUser(): Boolean {
    // A missing key gives false.
    return getBoolean("shouldAlwaysRewardUser", false)
}

fun TaurusXAdError?.toCloudXError(): CloudXError {
    val message = this?.message ?: "Unknown TaurusX error"
    val code = this?.code
    // Maps TaurusX numeric error codes onto CloudX adapter error codes
    val errorCode = when (code) {
        1 -> CloudXErrorCode.ADAPTER_BAD_REQUEST
        2, 9 -> CloudXErrorCode.ADAPTER_NO_CONNECTION
        3, 6 -> CloudXErrorCode.ADAPTER_NO_FILL
        4 -> CloudXErrorCode.ADAPTER_TIMEOUT
        5 -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED
        7 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        8 -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }
    // Keeps the raw code in the message, which prints "code=null" when the error is null.
    return errorCode.toCloudXError("[TaurusX] code=$code, message=$message")
}
