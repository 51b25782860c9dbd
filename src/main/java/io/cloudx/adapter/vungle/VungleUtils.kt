/*
 * Reads Vungle app and placement ids and the always-reward flag from a server extras Bundle, packs
 * a loaded ad's creative id into load extras, and maps Vungle error codes onto CloudX error codes.
 * Only the error mapping branches; the other helpers are single Bundle lookups or writes.
 */
package io.cloudx.adapter.vungle

import android.os.Bundle
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

/**
 * Bundle.getString yields null when the key is absent, so callers must handle a missing app or
 * placement id.
 */
internal fun getVungleAppId(extras: Bundle): String? = extras.getString("appID")
internal fun getVunglePlacementId(extras: Bundle): String? = extras.getString("placement_id")

/**
 * The loaded ad's creative id as load extras under "creative_id"; null when Vungle gives none.
 */
internal fun vungleCreativeIdExtras(ad: BaseAd): Bundle? =
    ad.creativeId?.takeIf { it.isNotBlank() }?.let { Bundle(1).apply { putString("creative_id", it) } }

/**
 * The server extra "shouldAlwaysRewardUser": reward on close even without Vungle's reward event.
 */
internal fun shouldAlwaysRewardUser(extras: Bundle): Boolean = extras.getBoolean("shouldAlwaysRewardUser", false)

/**
 * Set isAdPresentError when the error comes from presenting an ad; it changes the result for code
 * 210 alone, and any code not listed falls to ADAPTER_INTERNAL_ERROR.
 */
fun VungleError.convertToCloudXError(isAdPresentError: Boolean = false): CloudXError {
    val cloudXErrorCode = when (code) {
        6 -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED

        2, 201, 207, 222, 500, 30001 -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION

        101, 102, 103, 104, 105, 111, 112, 113,
        200, 202, 203, 204, 205, 206, 208, 209,
        214, 215, 216, 223 -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE

        106, 109, 114, 116, 118, 119, 315, 316, 30002, 30003 -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR

        115, 302, 305, 317, 318, 400 -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED

        // Code 210 maps to ADAPTER_AD_NOT_READY when presenting, but to ADAPTER_INVALID_LOAD_STATE
        // otherwise.
        210 -> if (isAdPresentError) CloudXErrorCode.ADAPTER_AD_NOT_READY else CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE

        212, 10001, 10002 -> CloudXErrorCode.ADAPTER_NO_FILL
        217 -> CloudXErrorCode.ADAPTER_TIMEOUT
        220, 221, 20001 -> CloudXErrorCode.ADAPTER_SERVER_ERROR
        304, 307 -> CloudXErrorCode.ADAPTER_AD_EXPIRED
        320, 2000, 2001 -> CloudXErrorCode.ADAPTER_WEBVIEW_ERROR
        600 -> CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS
        2009 -> CloudXErrorCode.ADAPTER_MISSING_ACTIVITY
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }

    // The raw Vungle code and message stay in the text, so code 217 becomes ADAPTER_TIMEOUT with
    // "[Vungle] code=217, message=…".
    return cloudXErrorCode.toCloudXError("[Vungle] code=${this.code}, message=${this.errorMessage}")
}
