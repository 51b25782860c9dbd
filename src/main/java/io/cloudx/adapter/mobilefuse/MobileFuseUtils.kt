/*
 * Reads MobileFuse settings from the server-extras Bundle and maps MobileFuse AdError values to
 * CloudX errors.
 */
package io.cloudx.adapter.mobilefuse

import android.os.Bundle

import com.mobilefuse.sdk.AdError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun Bundle.getMobileFusePlacementId(): String? {
    return getString("placement_id")
}

/**
 * The JvmName gives this plain-function form a separate name for JVM callers, placementIdOf.
 */
@JvmName("placementIdOf")
internal fun getMobileFusePlacementId(serverExtras: Bundle): String? = serverExtras.getMobileFusePlacementId()

/** Whether the user is rewarded on ad close regardless of a reward callback. */
internal fun Bundle.shouldAlwaysRewardUser(): Boolean {
    // A missing key reads as false, so the reward is then paid only after an earned-reward
    // callback.
    return getBoolean("shouldAlwaysRewardUser", false)
}

fun AdError?.toCloudXError(): CloudXError {
    // A null receiver falls through to the internal-error case, and its details read "error=null".
    val errorCode: CloudXErrorCode = when (this) {
        AdError.AD_ALREADY_LOADED, AdError.AD_LOAD_ERROR -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        AdError.AD_ALREADY_RENDERED, AdError.AD_RUNTIME_ERROR -> CloudXErrorCode.ADAPTER_AD_NOT_READY
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }
    val details = "[MobileFuse] error=${this?.name}"
    return errorCode.toCloudXError(details)
}

/**
 * Whether it's load error or not.
 */
internal val AdError?.isLoadFailure: Boolean
    get() {
        // Matches the same two values that toCloudXError maps to the invalid-load-state code.
        return when (this) {
            AdError.AD_ALREADY_LOADED, AdError.AD_LOAD_ERROR -> true
            else -> false
        }
    }
