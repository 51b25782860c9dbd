/*
 * Forwards CloudX privacy settings to the Bigo SDK as consent flags. A null setting leaves the
 * matching Bigo consent untouched, and one consent answer is applied to both GDPR and LGPD.
 */
package io.cloudx.adapter.bigo

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {

    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val context = params.context
        val settings = params.settings

        logger.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, isDoNotSell=${settings.isDoNotSell})")

        try {
            // For example, manualHasUserConsent = false sets GDPR and LGPD consent to false, and
            // isDoNotSell = true sets CCPA consent to false.
            settings.manualHasUserConsent?.let { hasConsent ->
                BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, hasConsent)
                BigoAdSdk.setUserConsent(context, ConsentOptions.LGPD, hasConsent)
            }

            // isDoNotSell is reversed logic: doNotSell=true means NO consent
            settings.isDoNotSell?.let { doNotSell ->
                BigoAdSdk.setUserConsent(context, ConsentOptions.CCPA, !doNotSell)
            }
        } catch (e: Exception) {
            // A failing SDK call is only logged and the caller is not told; any consent set before
            // the throw stays applied.
            logger.e("Failed to update Bigo Ads privacy settings", e)
        }
    }
}
