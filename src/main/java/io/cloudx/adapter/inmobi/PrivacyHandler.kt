/*
 * Forwards the user's manual privacy choices from CloudX to InMobi, applying each one only when it
 * has been set.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import org.json.JSONObject

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val settings = params.settings
        logger.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})")

        // A null consent leaves InMobi's GDPR state untouched; otherwise the boolean is sent as
        // gdpr_consent_available in the partner consent JSON.
        settings.manualHasUserConsent?.let { hasUserConsent ->
            InMobiSdk.setPartnerGDPRConsent(
                JSONObject().put("gdpr_consent_available", hasUserConsent)
            )
        }
        // Do-not-sell likewise reaches InMobi only when it is non-null.
        settings.manualIsDoNotSell?.let { isDoNotSell ->
            InMobiPrivacyCompliance.setDoNotSell(isDoNotSell)
        }
    }
}
