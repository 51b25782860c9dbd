/*
 * Reads Mintegral settings from server-extras bundle keys and packs a creative ID into load
 * extras. It also sorts Mintegral's free-text error messages into CloudX error codes, which the
 * rewarded adapter uses on load failure.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun Bundle.getMintegralAppId(): String? = getString("appID")

internal fun Bundle.getMintegralAppKey(): String? = getString("appKey")

internal fun Bundle.getMintegralPlacementId(): String? = getString("placement_id")

internal fun Bundle.getMintegralAdUnitId(): String? = getString("ad_unit_id")

/**
 * A missing key reads as false.
 */
internal fun Bundle.shouldAlwaysRewardUser(): Boolean = getBoolean("shouldAlwaysRewardUser", false)

/**
 * For example, "abc" yields a one-entry bundle with creative_id "abc", while null or "  " yields
 * null.
 */
internal fun mintegralCreativeIdExtras(creativeId: String?): Bundle? =
    creativeId?.takeIf { it.isNotBlank() }?.let { cid ->
        Bundle(1).apply {
            putString("creative_id", cid)
        }
    }

/**
 * The branches are tested top to bottom and the first match wins. contains checks are
 * case-sensitive, while the equals checks ignore case; "init error" alone is an exact,
 * case-sensitive match. For example, "LOAD TIMEOUT" gives ADAPTER_TIMEOUT, "load no ad" gives
 * ADAPTER_NO_FILL, and unmatched text gives ADAPTER_INTERNAL_ERROR.
 */
internal fun String?.toMintegralError(): CloudXError {
    // The fallback text for null matches no branch, so a null message always ends as
    // ADAPTER_INTERNAL_ERROR.
    val message = this ?: "Unknown Mintegral error"

    val errorCode = when {
        // Initialization errors
        message == "init error" || message.contains("EXCEPTION_IV_RECALLNET_INVALIDATE") ->
            CloudXErrorCode.ADAPTER_NOT_INITIALIZED

        // No fill errors
        message.contains("no ads available can show") ||
            message.contains("no ads available") ||
            message.contains("no server ads available") ||
            message.contains("no ads source") ||
            message.contains("load no ad") ||
            message.contains("EXCEPTION_RETURN_EMPTY") ->
            CloudXErrorCode.ADAPTER_NO_FILL

        // Network errors
        message.equals("network exception", ignoreCase = true) ||
            message.contains("Network error,I/O exception") ->
            CloudXErrorCode.ADAPTER_NO_CONNECTION

        // Bad request errors
        message.equals("request parameter is null", ignoreCase = true) ->
            CloudXErrorCode.ADAPTER_BAD_REQUEST

        // Timeout errors
        message.equals("load timeout", ignoreCase = true) ||
            message.contains("EXCEPTION_TIMEOUT") ->
            CloudXErrorCode.ADAPTER_TIMEOUT

        // Invalid configuration (unit/app not found)
        message.contains("EXCEPTION_SIGN_ERROR") ||
            message.contains("EXCEPTION_UNIT_NOT_FOUND") ||
            message.contains("EXCEPTION_UNIT_ID_EMPTY") ||
            message.contains("EXCEPTION_UNIT_NOT_FOUND_IN_APP") ||
            message.contains("EXCEPTION_UNIT_ADTYPE_ERROR") ||
            message.contains("EXCEPTION_APP_ID_EMPTY") ||
            message.contains("EXCEPTION_APP_NOT_FOUND") ||
            message.contains("UnitId is null") ->
            CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION

        else ->
            CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }

    // The prefix keeps the original text, so null becomes "[Mintegral] Unknown Mintegral error".
    return errorCode.toCloudXError("[Mintegral] $message")
}
