/*
 * Forwards manually set CloudX consent flags to the Vungle SDK: user consent sets the GDPR status
 * and do-not-sell sets the CCPA status. A flag left null makes no Vungle call.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import com.vungle.ads.VunglePrivacySettings
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val settings = params.settings
        logger.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})")
        settings.manualHasUserConsent?.let { hasUserConsent ->
            VunglePrivacySettings.setGDPRStatus(hasUserConsent, "")
        }
        // The CCPA status has an opt-in meaning, so doNotSell = true passes false.
        settings.manualIsDoNotSell?.let { doNotSell ->
            VunglePrivacySettings.setCCPAStatus(!doNotSell)
        }
    }
}
