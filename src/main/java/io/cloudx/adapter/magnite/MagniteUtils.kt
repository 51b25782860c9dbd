/*
 * Reads Magnite settings from the CloudX server-extras Bundle and turns Magnite failure details
 * into CloudXError values. Ad failures and banner failures both end in resolveStringError.
 * resolveAdError first flattens an Ad's error text and state into one comma-separated string, and
 * resolveViewError takes a BannerBase's error message. That string is then matched by lowercase
 * substrings to choose an error code.
 */
package io.cloudx.adapter.magnite

import android.os.Bundle
import android.view.View

import com.magnite.sdk.ads.banner.BannerBase
import com.magnite.sdk.adsbase.Ad

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun Bundle.getMagniteAppId(): String? = getString("appID")

/**
 * zone_id wins when both keys are present; the result is null when neither is set.
 */
internal fun Bundle.getMagnitePlacementId(): String? =
    getString("zone_id") ?: getString("placement_id")

/**
 * Non-extension form of the same lookup, exposed to Java under its own name.
 */
@JvmName("magnitePlacementIdOf") internal fun getMagnitePlacementId(serverExtras: Bundle): String? = serverExtras.getMagnitePlacementId()

/**
 * A missing key reads as false.
 */
internal fun Bundle.shouldAlwaysRewardUser(): Boolean =
    getBoolean("shouldAlwaysRewardUser", false)

/**
 * A null message maps to an internal error with fixed text. Otherwise the original message, not
 * the lowercased copy, is kept after a [Magnite] prefix.
 */
internal fun resolveStringError(message: String?): CloudXError =
    when {
        message == null -> {
            CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("[Magnite] Unknown error")
        }

        else -> {
            val errorString = message.lowercase()
            // Branches are tried in order and the first match wins, so a message containing both
            // "no fill" and "network" is a no-fill. For example, "Request failed, status 503"
            // contains ", status 5" and becomes a server error.
            val code = when {
                errorString.contains(other = "204") ||
                errorString.contains(other = "empty response") ||
                errorString.contains(other = "no fill") ||
                errorString.contains(other = "no content") -> {
                    CloudXErrorCode.ADAPTER_NO_FILL
                }

                errorString.contains(other = ", status 5") ||
                errorString.contains(other = "server error") -> {
                    CloudXErrorCode.ADAPTER_SERVER_ERROR
                }

                errorString.contains(other = "not ready") -> {
                    CloudXErrorCode.ADAPTER_AD_NOT_READY
                }

                errorString.contains(other = "expired") -> {
                    CloudXErrorCode.ADAPTER_AD_EXPIRED
                }

                errorString.contains(other = "no internet") ||
                errorString.contains(other = "network") -> {
                    CloudXErrorCode.ADAPTER_NO_CONNECTION
                }

                else -> {
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR
                }
            }

            code.toCloudXError("[Magnite] $message")
        }
    }

/**
 * Returns null only for a null Ad, which resolveStringError treats as unknown. The error message
 * is included only when not blank, and notDisplayedReason only when non-null. The four state
 * fields are always added, so a non-null Ad never yields an empty string.
 */
private fun buildAdErrorMessage(ad: Ad?): String? =
    ad?.run {
        val details = mutableListOf<String>().apply {
            errorMessage?.takeIf { it.isNotBlank() }?.let { add(it) }
            add("state=$state")
            add("type=$type")
            add("ready=${isReady}")
            add("tiedToAdm=${isTiedToAdm}")
            notDisplayedReason?.let { add("notDisplayedReason=$it") }
        }
        details.joinToString(", ")
    }

internal fun resolveAdError(ad: Ad?): CloudXError =
    resolveStringError(message = buildAdErrorMessage(ad))

/**
 * Any view that is not a BannerBase, or a banner with no error message, yields the unknown-error
 * result.
 */
internal fun resolveViewError(view: View): CloudXError =
    resolveStringError(message = (view as? BannerBase)?.errorMessage)
