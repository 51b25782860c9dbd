/*
 * Reads Pangle settings from a server-extras Bundle, supplies the mediation user-data JSON string,
 * and turns Pangle integer error codes into CloudXError values whose message keeps the raw code
 * and text.
 */
package io.cloudx.adapter.pangle

import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

const val PANGLE_ADX_ID = "312"

fun Bundle.getPangleAppId(): String? = getString("appID")

fun Bundle.getPanglePlacementId(): String? = getString("placement_id")

/**
 * Reads a nested "placements" bundle keyed by ad unit id and returns null if either the nested
 * bundle or that key is missing.
 */
fun Bundle.getPanglePlacementIdForAdUnit(adUnitId: String): String? =
    getBundle("placements")?.getString(adUnitId)

fun Bundle.shouldAlwaysRewardUser(): Boolean =
    getBoolean("shouldAlwaysRewardUser", false)

fun pangleMediationUserData(): String =
    """[{"name":"mediation","value":"CloudX"},{"name":"adapter_version","value":"7.7.0.2.0"}]"""

private const val NO_AD = 20001
private const val NET_ERROR = -2
private const val SPLASH_CACHE_EXPIRED_ERROR = -11
private const val FREQUENT_CALL_ERROR = -8
private const val ERROR_VERIFY_REWARD = 60007

private val CONFIG_REQUEST_ERRORS = 40000..40029
private val RENDERING_ERRORS = 101..107

/**
 * Exact codes win before ranges, so 60001 through 60006 give internal error while 60007 alone
 * gives reward error, and 40010 gives invalid configuration; unmatched codes also fall back to
 * internal error.
 */
fun Int.toPangleCloudXError(message: String?): CloudXError {
    val code = this
    val cloudXErrorCode = when (code) {
        NO_AD -> CloudXErrorCode.ADAPTER_NO_FILL
        NET_ERROR -> CloudXErrorCode.ADAPTER_NO_CONNECTION
        SPLASH_CACHE_EXPIRED_ERROR -> CloudXErrorCode.ADAPTER_AD_EXPIRED
        in CONFIG_REQUEST_ERRORS -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        in RENDERING_ERRORS -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED
        50001 -> CloudXErrorCode.ADAPTER_SERVER_ERROR
        in 60001..<ERROR_VERIFY_REWARD -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        ERROR_VERIFY_REWARD -> CloudXErrorCode.ADAPTER_REWARD_ERROR
        FREQUENT_CALL_ERROR -> CloudXErrorCode.ADAPTER_AD_FREQUENCY_CAPPED
        -9 -> CloudXErrorCode.ADAPTER_BAD_REQUEST
        -1, -3, -4, -5, -6, -7 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }
    // A null message appears as the text null through the template, e.g. "[Pangle] code=-2,
    // message=null".
    return cloudXErrorCode.toCloudXError("[Pangle] code=$code, message=$message")
}
