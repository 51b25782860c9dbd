/*
 * Shared helpers for the InMobi adapters: they build the partner extras map sent with ad requests,
 * read configuration values out of a server-extras Bundle, and translate an InMobi request status
 * into a CloudX error. The rewarded adapter uses getInMobiExtras, the placement-id extension and
 * convertToCloudXError.
 */
package io.cloudx.adapter.inmobi

import android.os.Bundle

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

/**
 * Builds a new map on each call; "tp-ver" is always present, while "tp" is added only when
 * Initializer.partnerName is non-null and non-empty. With a null partner name and sdkVersion "v",
 * the result is {"tp-ver"="v"}.
 */
fun getInMobiExtras(sdkVersion: String): Map<String, String> {
    val extras = mutableMapOf<String, String>()
    // Add partner name if available
    Initializer.partnerName?.let { partnerName ->
        if (partnerName.isNotEmpty()) {
            extras["tp"] = partnerName
        }
    }
    // Add partner version
    extras["tp-ver"] = sdkVersion
    return extras
}

/**
 * Each of these readers returns null when its key is absent; the placement id list is read from a
 * string array and copied into a List.
 */
fun getInMobiAccountId(serverExtras: Bundle): String? = serverExtras.getString("accountId")
fun getInMobiPartnerName(serverExtras: Bundle): String? = serverExtras.getString("tp")
fun getInMobiPlacementIds(serverExtras: Bundle): List<String>? = serverExtras.getStringArray("placementIds")?.toList()
/**
 * Missing or non-numeric values give null, e.g. "42" gives 42L and "4x" gives null; no range check
 * is done here.
 */
fun Bundle.getInMobiPlacementId(): Long? = getString("placement_id")?.toLongOrNull()
/**
 * The JvmName is needed because the extension above also compiles to a static method taking one
 * Bundle, so both would otherwise get the same JVM signature.
 */
@JvmName("placementIdOf") fun getInMobiPlacementId(serverExtras: Bundle): Long? = serverExtras.getInMobiPlacementId()

/**
 * Statuses with no direct CloudX counterpart, including NO_ERROR and any code not listed, fall
 * back to ADAPTER_INTERNAL_ERROR.
 */
fun InMobiAdRequestStatus.convertToCloudXError(): CloudXError {
    val errorCode: CloudXErrorCode = when (statusCode) {
        StatusCode.NO_ERROR -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.NETWORK_UNREACHABLE -> CloudXErrorCode.ADAPTER_NO_CONNECTION
        StatusCode.NO_FILL -> CloudXErrorCode.ADAPTER_NO_FILL
        StatusCode.REQUEST_INVALID -> CloudXErrorCode.ADAPTER_BAD_REQUEST
        StatusCode.REQUEST_TIMED_OUT -> CloudXErrorCode.ADAPTER_TIMEOUT
        StatusCode.INTERNAL_ERROR -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.GDPR_COMPLIANCE_ENFORCED -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.CALLED_FROM_WRONG_THREAD -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.SERVER_ERROR -> CloudXErrorCode.ADAPTER_SERVER_ERROR
        StatusCode.AD_ACTIVE -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        StatusCode.EARLY_REFRESH_REQUEST -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        StatusCode.REPETITIVE_LOAD -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        StatusCode.INVALID_RESPONSE_IN_LOAD -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        StatusCode.LOW_MEMORY -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.MISSING_REQUIRED_DEPENDENCIES -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        StatusCode.REQUEST_PENDING -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        StatusCode.CONFIGURATION_ERROR -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        StatusCode.MONETIZATION_DISABLED -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        StatusCode.AD_NO_LONGER_AVAILABLE -> CloudXErrorCode.ADAPTER_AD_EXPIRED
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }

    // The message carries the status code and InMobi's message, e.g. a no-fill gives
    // ADAPTER_NO_FILL with text starting "[InMobi] code=NO_FILL".
    return errorCode.toCloudXError(
        "[InMobi] code=$statusCode, message=$message"
    )
}
