/*
 * Copies CloudX's manual consent and do-not-sell settings into Moloco's privacy configuration each
 * time updatePrivacySettings is called. The settings are logged first and then passed on without
 * changes.
 */
package io.cloudx.adapter.moloco

import androidx.annotation.Keep

import com.moloco.sdk.publisher.privacy.MolocoPrivacy

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

/**
 * Handles privacy settings for Moloco adapter.
 * Translates CloudX privacy settings to Moloco-specific privacy configurations.
 */
@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val settings = params.settings

        logger.d(
            "updatePrivacySettings(" +
                    "manualHasUserConsent=${settings.manualHasUserConsent}" +
                    ", manualIsDoNotSell=${settings.manualIsDoNotSell}" +
                    ")"
        )

        // The constructor arguments are positional, in the order consent, age restriction,
        // do-not-sell, so swapping them would silently misapply the user's choices.
        val privacySettings = MolocoPrivacy.PrivacySettings(
            settings.manualHasUserConsent,
            null, // age restriction is left unset
            settings.manualIsDoNotSell
        )

        // Applied through Moloco's static setPrivacy, so the settings are not tied to any single
        // adapter instance.
        MolocoPrivacy.setPrivacy(privacySettings)
    }
}
