/*
 * Reads Moloco settings out of CloudX server and local extras, and translates Moloco error enums
 * into CloudXError values. The Bundle readers return the placement ID, app key and always-reward
 * flag that the adapters rely on. Of the two toCloudXError overloads, one covers load and show
 * errors and the other covers ad-creation errors. Both conversions prefix the message with
 * "[Moloco]" and include Moloco's code and description in it.
 */
package io.cloudx.adapter.moloco

import android.os.Bundle

import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.MolocoAdError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

/**
 * Key looked up in the local extras map; isNativeInAdView treats only a Boolean true under this
 * key as set.
 */
private const val KEY_IS_NATIVE_IN_AD_VIEW = "cloudx_is_native_in_ad_view"

/**
 * Extension function to extract Moloco app key from bundle.
 */
internal fun Bundle.getMolocoAppKey(): String? {
    return getString("appKey")
}

/**
 * Extension function to extract Moloco placement ID from bundle.
 */
internal fun Bundle.getMolocoPlacementId(): String? {
    return getString("placement_id")
}

/**
 * The Bundle extension above compiles to a static method with this same JVM signature in the same
 * file class, so a distinct JVM name is needed for the file to compile.
 */
@JvmName("placementIdOf")
internal fun getMolocoPlacementId(serverExtras: Bundle): String? = serverExtras.getMolocoPlacementId()

/** Names CloudX as the mediation that starts the Moloco SDK. */
internal fun getMolocoMediationInfo() = MediationInfo("CloudX")

/**
 * Extension function to check if user should always be rewarded.
 */
internal fun Bundle.shouldAlwaysRewardUser(): Boolean {
    // A missing key yields false.
    return getBoolean("shouldAlwaysRewardUser", false)
}

/**
 * Extension function to check if placement is a native in-ad-view.
 */
internal fun Map<String, Any?>.isNativeInAdView(): Boolean {
    // Equality with true on an Any? value, so a missing key, null, or the string "true" all give
    // false.
    return this[KEY_IS_NATIVE_IN_AD_VIEW] == true
}

/**
 * Extension function to convert MolocoAdError to CloudXError.
 */
internal fun MolocoAdError.toCloudXError(
    isAdPresentError: Boolean = false,
): CloudXError =
    when (errorType) {
        // Both SDK-init failures collapse into the same CloudX code, which the rewarded adapter
        // also reports for its own pre-load init check.
        MolocoAdError.ErrorType.SDK_INIT_ERROR,
        MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT,
        -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED

        MolocoAdError.ErrorType.SDK_PERSISTENT_HTTP_REQUEST_FAILED_TO_INIT ->
            CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE

        MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION ->
            CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION

        MolocoAdError.ErrorType.AD_LOAD_FAILED ->
            CloudXErrorCode.ADAPTER_NO_FILL

        MolocoAdError.ErrorType.AD_LOAD_TIMEOUT_ERROR ->
            CloudXErrorCode.ADAPTER_TIMEOUT

        MolocoAdError.ErrorType.AD_LOAD_LIMIT_REACHED ->
            CloudXErrorCode.ADAPTER_AD_FREQUENCY_CAPPED

        MolocoAdError.ErrorType.AD_SHOW_ERROR,
        MolocoAdError.ErrorType.AD_SHOW_ERROR_ALREADY_DISPLAYING,
        -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED

        // The same Moloco type maps to two codes depending on the caller. The rewarded adapter
        // passes true from onAdShowFailed, and the load-failure path keeps the default false.
        MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED ->
            if (isAdPresentError) {
                CloudXErrorCode.ADAPTER_AD_NOT_READY
            } else {
                CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
            }

        MolocoAdError.ErrorType.AD_BID_PARSE_ERROR ->
            CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE

        MolocoAdError.ErrorType.AD_LOAD_WEBVIEW_FAILED ->
            CloudXErrorCode.ADAPTER_WEBVIEW_ERROR

        // Any type not listed also falls to ADAPTER_INTERNAL_ERROR. For example, AD_LOAD_FAILED
        // becomes ADAPTER_NO_FILL with the message "[Moloco] type=AD_LOAD_FAILED, code=…,
        // message=…".
        MolocoAdError.ErrorType.AD_SIGNAL_COLLECTION_FAILED ->
            CloudXErrorCode.ADAPTER_INTERNAL_ERROR

        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }.toCloudXError(
        "[Moloco] type=${errorType.name}, code=${errorType.errorCode}, message=${description}",
    )

/**
 * Extension function to convert AdCreateError to CloudXError.
 */
internal fun MolocoAdError.AdCreateError.toCloudXError(): CloudXError {
    // The when has no else branch, so it must name every AdCreateError value for the expression to
    // compile.
    val code = when (this) {
        MolocoAdError.AdCreateError.SDK_INIT_FAILED ->
            CloudXErrorCode.ADAPTER_INTERNAL_ERROR

        MolocoAdError.AdCreateError.UNABLE_TO_CREATE_AD,
        MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED,
        -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED
    }
    // The message carries the constant's name, Moloco's error code and its description.
    return code.toCloudXError(
        "[Moloco] AdCreateError ${name} (code=${errorCode}): $description",
    )
}
