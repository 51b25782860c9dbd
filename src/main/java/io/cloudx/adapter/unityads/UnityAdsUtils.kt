/*
 * Reads Unity Ads identifiers from a Bundle of adapter extras and turns UnityAdsError values into
 * CloudXError objects, so Unity failures surface through CloudX error codes.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle
import com.unity3d.ads.UnityAdsError
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

/**
 * Returns null when the "game_id" key is absent, so callers must handle a missing id.
 */
internal fun getUnityAdsGameId(extras: Bundle): String? = extras.getString("game_id")

internal fun getUnityAdsPlacementId(extras: Bundle): String? = extras.getString("placement_id")

// Maps Unity Ads error codes onto CloudX adapter error codes.
internal fun UnityAdsError.toCloudXError(): CloudXError {

    // Several codes share one target: 52001, 52002, 52102 and 52104 all become
    // ADAPTER_INVALID_CONFIGURATION, and any code not listed falls to ADAPTER_INTERNAL_ERROR.
    val errorCode = when (code) {
        52000 -> CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR
        52001 -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        52002 -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        52003 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        52004 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        52005 -> CloudXErrorCode.ADAPTER_NO_CONNECTION
        52006 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        52100 -> CloudXErrorCode.ADAPTER_NO_FILL
        52101 -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED
        52102 -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        52103 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        52104 -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        52105 -> CloudXErrorCode.ADAPTER_NO_CONNECTION
        52106 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        52107 -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED
        52200 -> CloudXErrorCode.ADAPTER_AD_EXPIRED
        52201 -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        52202 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        2 -> CloudXErrorCode.ADAPTER_TIMEOUT
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }

    // The raw Unity code stays in the text, so code 52100 with message m gives an ADAPTER_NO_FILL
    // error reading "[Unity Ads] error 52100: m".
    return errorCode.toCloudXError(
        "[Unity Ads] error $code: $message"
    )
}
