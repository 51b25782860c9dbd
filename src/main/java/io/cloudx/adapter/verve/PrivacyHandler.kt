/*
 * Copies the publisher's manual GDPR consent and do-not-sell flags into HyBid's user data manager.
 * It writes only where HyBid does not already hold a value that should win. It then logs the flags
 * it received.
 */
package io.cloudx.adapter.verve

import android.text.TextUtils
import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import net.pubnative.lite.sdk.HyBid

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val settings = params.settings
        val logger = params.logger
        // When HyBid returns no user data manager, nothing is written and only the log line runs.
        val userDataManager = HyBid.getUserDataManager()

        val manualHasUserConsent = settings.manualHasUserConsent
        if (manualHasUserConsent != null) {
            if (userDataManager != null) {
                val currentGDPR = userDataManager.getIABGDPRConsentString()
                // Revoked consent replaces any stored string, including a full consent string,
                // with "0".
                if (!manualHasUserConsent) {
                    userDataManager.setIABGDPRConsentString("0")
                } else if (TextUtils.isEmpty(currentGDPR) || currentGDPR == "0") {
                    // Only overwrite a missing or revoked value; an existing consent string is kept.
                    userDataManager.setIABGDPRConsentString("1")
                }
            }
        }

        // A US privacy string already set elsewhere takes precedence over the manual flag.
        if (userDataManager != null && TextUtils.isEmpty(userDataManager.getIABUSPrivacyString())) {
            val manualIsDoNotSell = settings.manualIsDoNotSell
            if (manualIsDoNotSell != null) {
                // A false do-not-sell flag writes nothing, so an empty US privacy string stays
                // empty.
                if (manualIsDoNotSell) {
                    userDataManager.setIABUSPrivacyString("1NYN")
                }
            }
        }

        logger.d(
            "updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}" +
                ", manualIsDoNotSell=${settings.manualIsDoNotSell})"
        )
    }
}
