/*
 * Helpers shared by the Bigo Ads adapter: reading settings out of server extras, checking whether
 * the Bigo SDK is ready, building the mediation JSON string, wrapping a creative id in a Bundle,
 * and turning Bigo `AdError` codes into CloudX errors. The error helpers share one message format,
 * so load and display errors read alike in logs.
 */
package io.cloudx.adapter.bigo

import android.os.Bundle

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError

import org.json.JSONObject

import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdError

/**
 * Reads the "appID" key and returns null when it is absent; `Initializer` treats both null and
 * empty as a configuration failure.
 */
internal fun Bundle.getBigoAppId() = getString("appID")

/**
 * Unlike its neighbours this takes the Bundle as an argument rather than as a receiver; it returns
 * null when "placement_id" is missing.
 */
internal fun getBigoSlotId(extras: Bundle): String? = extras.getString("placement_id")

/**
 * Falls back to false when the key is absent, so rewarding is conditional unless the server opts
 * in.
 */
internal fun Bundle.shouldAlwaysRewardUser() = getBoolean("shouldAlwaysRewardUser", false)

/**
 * The adapter's own flag is checked first, so once `Initializer` has recorded success no call into
 * the Bigo SDK is made at all.
 */
internal fun isBigoSdkInitialized(logger: CloudXLogger? = null): Boolean {
    return Initializer.initialized.get() || bigoSdkReportsInitialized(logger)
}

/**
 * Catches every Throwable, Errors as well as exceptions, logs a warning and answers false, so
 * callers get a plain boolean and never an exception.
 */
internal fun bigoSdkReportsInitialized(logger: CloudXLogger? = null): Boolean {
    return try {
        BigoAdSdk.isInitialized()
    } catch (t: Throwable) {
        logger?.w("BigoAdSdk.isInitialized threw; treating the SDK as not initialized", t)
        false
    }
}

internal fun bigoMediationExt(sdkVersion: String): String = JSONObject()
    .put("mediationName", "CloudX")
    .put("mediationVersion", sdkVersion)
    .put("adapterVersion", MetadataProvider.adapterVersion)
    .toString()

/**
 * Null, empty and whitespace-only ids all give null rather than an empty Bundle; for example "  "
 * gives null, while "abc" gives a one-entry Bundle under "creative_id".
 */
internal fun bigoCreativeIdExtras(creativeId: String?): Bundle? {
    return if (creativeId.isNullOrBlank()) null else Bundle(1).apply { putString("creative_id", creativeId) }
}

/**
 * Codes are matched both as literals and as the private constants below, and any code not listed
 * falls through to the internal-error branch. For example, 1004 maps to no fill and 2003 to
 * display failed, while an unlisted 1009 maps to internal error.
 */
internal fun AdError.toCloudXError(): CloudXError {
    val errorCode = when (code) {
        1000 -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED

        1001 -> CloudXErrorCode.ADAPTER_BAD_REQUEST

        1002,
        1007,
        BIGO_ERROR_CODE_NO_CONFIG,
        BIGO_ERROR_CODE_EMPTY_APP_ID,
        BIGO_ERROR_CODE_INVALID_SLOT,
        BIGO_ERROR_CODE_SLOT_STATE_DISABLE,
        BIGO_ERROR_CODE_SLOT_TYPE_UNMATCHED -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION

        1003 -> CloudXErrorCode.ADAPTER_NO_CONNECTION

        1004 -> CloudXErrorCode.ADAPTER_NO_FILL

        1005 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR

        1006,
        BIGO_ERROR_CODE_ICON_ADS_FAILED,
        BIGO_ERROR_CODE_EMPTY_IMAGE_URL,
        BIGO_ERROR_CODE_INVALID_HTTP_URL,
        BIGO_ERROR_CODE_IMAGE_DOWNLOAD_FAILED,
        BIGO_ERROR_CODE_INVALID_DURATION,
        BIGO_ERROR_CODE_VIDEO_FAILED_NO_BACKUP,
        BIGO_ERROR_CODE_VIDEO_FAILED,
        BIGO_ERROR_CODE_SAB_NO_LAND_URL -> CloudXErrorCode.LOAD_FAILED

        1011,
        BIGO_ERROR_CODE_REQUEST_TIMEOUT -> CloudXErrorCode.ADAPTER_TIMEOUT

        BIGO_ERROR_CODE_IMPRESSION_REACH_LIMIT -> CloudXErrorCode.ADAPTER_AD_FREQUENCY_CAPPED

        BIGO_ERROR_CODE_EMPTY_PAYLOAD,
        BIGO_ERROR_CODE_SLOT_EMPTY -> CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS

        BIGO_ERROR_CODE_REQUEST_FAILED -> CloudXErrorCode.ADAPTER_SERVER_ERROR

        2000 -> CloudXErrorCode.ADAPTER_AD_EXPIRED

        2001 -> CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS

        2002,
        2003,
        2004 -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED

        2005 -> CloudXErrorCode.ADAPTER_MISSING_ACTIVITY

        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }
    // The CloudX error keeps the raw Bigo code inside its message, because several Bigo codes
    // collapse onto one CloudX code.
    return errorCode.toCloudXError(bigoErrorMessage())
}

/**
 * The Bigo code is ignored for the category: every error passed here becomes a display failure,
 * and only the message keeps the original code.
 */
internal fun AdError.toCloudXDisplayError(): CloudXError = CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
    bigoErrorMessage()
)

/**
 * A code of 1004 with a null message gives "[Bigo Ads] 1004: Unknown Bigo Ads error".
 */
private fun AdError.bigoErrorMessage(): String = "[Bigo Ads] $code: ${message ?: "Unknown Bigo Ads error"}"

// Bigo Ads error codes
private const val BIGO_ERROR_CODE_NO_CONFIG = 1008
/**
 * These are private and referenced only by the `when` in `toCloudXError`.
 */
private const val BIGO_ERROR_CODE_EMPTY_APP_ID = 1013
private const val BIGO_ERROR_CODE_INVALID_SLOT = 1014
private const val BIGO_ERROR_CODE_SLOT_STATE_DISABLE = 1015
private const val BIGO_ERROR_CODE_SLOT_TYPE_UNMATCHED = 1016
private const val BIGO_ERROR_CODE_IMPRESSION_REACH_LIMIT = 1017
private const val BIGO_ERROR_CODE_EMPTY_PAYLOAD = 1018
private const val BIGO_ERROR_CODE_SLOT_EMPTY = 1019
private const val BIGO_ERROR_CODE_ICON_ADS_FAILED = 1020
private const val BIGO_ERROR_CODE_REQUEST_TIMEOUT = 1025
private const val BIGO_ERROR_CODE_REQUEST_FAILED = 1026
private const val BIGO_ERROR_CODE_EMPTY_IMAGE_URL = 1027
private const val BIGO_ERROR_CODE_INVALID_HTTP_URL = 1028
private const val BIGO_ERROR_CODE_IMAGE_DOWNLOAD_FAILED = 1029
private const val BIGO_ERROR_CODE_INVALID_DURATION = 1032
private const val BIGO_ERROR_CODE_VIDEO_FAILED_NO_BACKUP = 1033
private const val BIGO_ERROR_CODE_VIDEO_FAILED = 1034
private const val BIGO_ERROR_CODE_SAB_NO_LAND_URL = 1035
