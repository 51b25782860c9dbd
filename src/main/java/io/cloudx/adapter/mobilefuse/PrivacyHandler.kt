/*
 * Turns CloudX privacy settings into MobileFuse privacy preferences and sets them through the
 * SDK's static setter.
 */
package io.cloudx.adapter.mobilefuse

import androidx.annotation.Keep

import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
internal object PrivacyHandler : CloudXAdapterPrivacyHandler() {

    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val settings = params.settings
        val logger = params.logger

        MobileFusePrivacyPreferences.Builder().run {
            // When the do-not-sell setting is null, no US privacy string is set, but the
            // preferences are still built and applied.
            usPrivacyStringFor(settings.manualIsDoNotSell)?.let {
                setUsPrivacyConsentString(it)
                logger.d("MobileFuse US privacy string: $it")
            }
            MobileFuse.setPrivacyPreferences(build())
        }
    }
}
