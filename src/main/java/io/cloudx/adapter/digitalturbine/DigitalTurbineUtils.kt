package io.cloudx.adapter.digitalturbine

import android.os.Bundle

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError

/**
 * Returns null when the key is absent. The initializer treats null and empty the same way.
 */
internal fun Bundle.getDigitalTurbineAppId(): String? = getString("appID")

/**
 * Server extras arrive with either `placement_id` or `spot_id`; try both.
 */
internal fun Bundle.getDigitalTurbineSpotId(): String? = getString("placement_id") ?: getString("spot_id")

@JvmName("spotIdOf") internal fun getDigitalTurbineSpotId(serverExtras: Bundle): String? = serverExtras.getDigitalTurbineSpotId()

/**
 * The mediation name the SDK is told; its version goes separately through setMediationVersion.
 */
internal fun getMediationIdentifier(): String = "CloudX"

/**
 * Global mute flag for video ads. Optional key in server extras.
 * `null` means "don't override the SDK default".
 */
internal fun Bundle.getDigitalTurbineIsMuted(): Boolean? =
    if (containsKey("is_muted")) getBoolean("is_muted") else null

/**
 * Does nothing when "is_muted" is absent, so the SDK default stays. If the setter throws, a
 * warning is logged and the error does not propagate.
 */
internal fun applyDigitalTurbineMuteState(serverExtras: Bundle, logger: CloudXLogger) {
    serverExtras.getDigitalTurbineIsMuted()?.let { mute ->
        runCatching { InneractiveAdManager.setMuteVideo(mute) }
            .onFailure { logger.w("Failed to apply mute state", it) }
    }
}

/**
 * Maps an Inneractive error code to a CloudX error.
 *
 * UNSPECIFIED and null are mapped to ADAPTER_INTERNAL_ERROR so they do not collide with
 * ADAPTER_NO_FILL, which is reserved for explicit no-fill errors.
 */
internal fun InneractiveErrorCode?.toCloudXError(): CloudXError {
    // There is no else branch, so a new constant in the SDK enum breaks compilation until it is
    // mapped here.
    val code = when (this) {
        // ---------- no-fill ----------
        InneractiveErrorCode.NO_FILL,
        InneractiveErrorCode.IAB_TCF_PURPOSE_1_DISABLED,
        InneractiveErrorCode.NATIVE_AD_FAILED_TO_LOAD -> CloudXErrorCode.ADAPTER_NO_FILL
        // ---------- server ----------
        InneractiveErrorCode.SERVER_INTERNAL_ERROR -> CloudXErrorCode.ADAPTER_SERVER_ERROR
        // An invalid server response is reported as a bad request, not as ADAPTER_SERVER_ERROR.
        InneractiveErrorCode.SERVER_INVALID_RESPONSE -> CloudXErrorCode.ADAPTER_BAD_REQUEST
        // ---------- SDK-side ----------
        InneractiveErrorCode.SDK_INTERNAL_ERROR,
        InneractiveErrorCode.ERROR_CODE_NATIVE_VIDEO_NOT_SUPPORTED,
        InneractiveErrorCode.NATIVE_ADS_NOT_SUPPORTED_FOR_OS,
        InneractiveErrorCode.UNSPECIFIED,
        InneractiveErrorCode.UNSUPPORTED_SPOT,
        InneractiveErrorCode.NON_SECURE_CONTENT_DETECTED -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        // ---------- timeout ----------
        InneractiveErrorCode.CONNECTION_TIMEOUT,
        InneractiveErrorCode.LOAD_TIMEOUT,
        InneractiveErrorCode.IN_FLIGHT_TIMEOUT -> CloudXErrorCode.ADAPTER_TIMEOUT
        // ---------- no connection ----------
        InneractiveErrorCode.CONNECTION_ERROR -> CloudXErrorCode.ADAPTER_NO_CONNECTION
        // ---------- cancelled ----------
        InneractiveErrorCode.CANCELLED -> CloudXErrorCode.ADAPTER_AD_NOT_READY
        // ---------- init / configuration ----------
        InneractiveErrorCode.UNKNOWN_APP_ID,
        InneractiveErrorCode.INVALID_INPUT,
        InneractiveErrorCode.SDK_NOT_INITIALIZED,
        InneractiveErrorCode.SDK_NOT_INITIALIZED_OR_CONFIG_ERROR -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED
        InneractiveErrorCode.ERROR_CONFIGURATION_MISMATCH,
        InneractiveErrorCode.SPOT_DISABLED,
        InneractiveErrorCode.ERROR_CONFIGURATION_NO_SUCH_SPOT -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        // ---------- catch-all ----------
        null -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }
    // Null is reported under the same name as UNSPECIFIED, so both produce "[DigitalTurbine]
    // code=UNSPECIFIED".
    val rawName = this?.name ?: "UNSPECIFIED"
    return code.toCloudXError("[DigitalTurbine] code=$rawName")
}
