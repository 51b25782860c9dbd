/*
 * Passes CloudX's manual privacy choices on to the Magnite SDK. Each of the two settings is
 * applied only when it is non-null, and each sits in its own try block. A failure in the consent
 * call is therefore logged and does not stop the do-not-sell write.
 */
package io.cloudx.adapter.magnite

import androidx.annotation.Keep

import com.magnite.sdk.adsbase.MagniteSDK

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

/**
 * Magnite privacy handler.
 */
@Keep
internal object PrivacyHandler : CloudXAdapterPrivacyHandler() {

    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val context = params.context
        val settings = params.settings
        val logger = params.logger

        logger.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})")

        settings.manualHasUserConsent?.let { hasConsent ->
            try {
                // The current time is passed as the consent timestamp, so each call records a
                // fresh time.
                MagniteSDK.setUserConsent(
                    context,
                    "pas",
                    System.currentTimeMillis(),
                    hasConsent
                )
                logger.d("Magnite GDPR consent set: $hasConsent")
            } catch (e: Exception) {
                logger.e("Failed to set Magnite GDPR consent: ${e.message}")
            }
        }

        settings.manualIsDoNotSell?.let { isDoNotSell ->
            try {
                @Suppress("DEPRECATION")
                MagniteSDK.getExtras(context).edit().putBoolean("medCCPA", isDoNotSell).apply()
                logger.d("Magnite CCPA medCCPA set: $isDoNotSell")
            } catch (e: Exception) {
                logger.e("Failed to set Magnite CCPA status: ${e.message}")
            }
        }
    }
}
