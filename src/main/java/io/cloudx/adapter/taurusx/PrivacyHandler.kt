package io.cloudx.adapter.taurusx

import androidx.annotation.Keep
import com.taurusx.tax.api.TaurusXAds
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val settings = params.settings
        val logger = params.logger

        logger.d("updatePrivacySettings(hasUserConsent=${settings.hasUserConsent}, isDoNotSell=${settings.isDoNotSell})")

        // A null setting leaves the TaurusX value untouched, so only known choices are pushed.
        try {
            // Update GDPR consent
            // hasUserConsent: true means user has given consent (allow data collection)
            // hasUserConsent: false means user has NOT given consent (limit data collection)
            settings.hasUserConsent?.let { hasUserConsent ->
                // TaurusX GDPR settings:
                // 0 = allow data collection
                // 1 = limit data collection (do not collect personal data)
                val gdprConsent = if (hasUserConsent) 0 else 1
                TaurusXAds.setGDPRDataCollection(gdprConsent)
            }

            // Update CCPA Do Not Sell preference
            // isDoNotSell: true means user wants to opt-out (don't sell data)
            // isDoNotSell: false means user has NOT opted out (allow selling data)
            settings.isDoNotSell?.let { isDoNotSell ->
                // TaurusX CCPA settings:
                // 0 = hasn't opted out (allow data selling)
                // 1 = opted out (do not sell data)
                val doNotSell = if (isDoNotSell) 1 else 0
                // The polarity is opposite to GDPR: true maps to 1 here, while consent true maps
                // to 0.
                TaurusXAds.setCCPADoNotSell(doNotSell)
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed. A GDPR failure also skips the CCPA update, because
            // both share one try block.
            logger.e("Failed to update TaurusX privacy settings", e)
        }
    }
}
