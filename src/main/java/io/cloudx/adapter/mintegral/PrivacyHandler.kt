package io.cloudx.adapter.mintegral

import androidx.annotation.Keep

import com.mbridge.msdk.out.MBridgeSDKFactory

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

/**
 * Privacy settings handler for Mintegral SDK.
 */
@Keep
internal object PrivacyHandler : CloudXAdapterPrivacyHandler() {

    /**
     * Consent is always pushed, with or without a value; Do Not Track is only set when
     * manualIsDoNotSell is known.
     */
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val context = params.context
        val settings = params.settings
        logger.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})")

        // Any exception is logged and swallowed, so a privacy failure never reaches the caller.
        try {
            val sdk = MBridgeSDKFactory.getMBridgeSDK()

            // Map consent to Mintegral's consent status (1 = consent given, 0 = consent denied)
            val manualConsent = settings.manualHasUserConsent
            if (manualConsent != null) {
                val consentValue = if (manualConsent) 1 else 0
                sdk.setConsentStatus(context, consentValue)
            } else {
                // No manual consent: use the overload without a status value
                sdk.setConsentStatus(context)
            }

            // Map DoNotSell to Mintegral's Do Not Track setting
            val manualDoNotSell = settings.manualIsDoNotSell
            if (manualDoNotSell != null) {
                // true is passed straight through as Do Not Track on.
                sdk.setDoNotTrackStatus(context, manualDoNotSell)
            }
        } catch (e: Exception) {
            logger.e("Failed to update Mintegral privacy settings", e)
        }
    }
}
