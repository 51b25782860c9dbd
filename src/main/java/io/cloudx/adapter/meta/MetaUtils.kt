package io.cloudx.adapter.meta

import android.os.Bundle

import com.facebook.ads.AdError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun getMetaPlacementId(serverExtras: Bundle): String? = serverExtras.getString("placement_id")

/**
 * Meta's no-fill maps to ADAPTER_NO_FILL, every other error to ADAPTER_INTERNAL_ERROR; the message keeps Meta's
 * code and text.
 */
internal fun AdError?.toCloudXError(): CloudXError = (
    if (this?.errorCode == AdError.NO_FILL_ERROR_CODE) CloudXErrorCode.ADAPTER_NO_FILL else CloudXErrorCode.ADAPTER_INTERNAL_ERROR
).toCloudXError(
    "[Meta] code=${this?.errorCode}, message=${this?.errorMessage ?: "Unknown Meta error"}"
)
