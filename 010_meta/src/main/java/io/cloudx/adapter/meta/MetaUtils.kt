package io.cloudx.adapter.meta

import android.os.Bundle

import com.facebook.ads.AdError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun getMetaPlacementId(serverExtras: Bundle): String? = serverExtras.getString("placement_id")

/**
 * Every Meta error maps to ADAPTER_INTERNAL_ERROR; the message keeps Meta's code and text.
 */
internal fun AdError?.toCloudXError(): CloudXError = CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
    "[Meta] code=${this?.errorCode}, message=${this?.errorMessage ?: "Unknown Meta error"}"
)
