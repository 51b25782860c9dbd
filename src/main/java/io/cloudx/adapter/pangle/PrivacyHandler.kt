/*
 * Copies CloudX consent flags into Pangle's global PAGConfig, sending a flag only when it is
 * non-null and leaving the Pangle call out otherwise.
 */
package io.cloudx.adapter.pangle

import androidx.annotation.Keep
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        params.logger.d("updatePrivacySettings(hasUserConsent=${params.settings.hasUserConsent}, manualIsDoNotSell=${params.settings.manualIsDoNotSell})")
        params.settings.hasUserConsent?.let {
            // GDPR consent is sent as 1 when granted and 0 when refused.
            PAGConfig.setGDPRConsent(if (it) 1 else 0)
        }
        // Do-not-sell means no personalized-ads consent.
        params.settings.manualIsDoNotSell?.let {
            PAGConfig.setPAConsent(if (it) 0 else 1)
        }
    }
}
