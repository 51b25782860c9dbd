/*
 * Pushes CloudX consent settings into the Digital Turbine SDK: GDPR consent, the IAB TCF string
 * from the app's default shared preferences, and a US privacy string built from the do-not-sell
 * flag. An exception at any step is logged and skips the steps after it.
 */
package io.cloudx.adapter.digitalturbine

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

import com.fyber.inneractive.sdk.external.InneractiveAdManager

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    private const val IAB_TCF_TC_STRING_KEY = "IABTCF_TCString"
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val privacySettings = params.settings
        logger.d("updatePrivacySettings(hasUserConsent=${privacySettings.hasUserConsent}, isDoNotSell=${privacySettings.isDoNotSell})")

        try {
            // A null consent clears stored GDPR data instead of setting a value.
            privacySettings.hasUserConsent?.let(InneractiveAdManager::setGdprConsent)
                ?: InneractiveAdManager.clearGdprConsentData()
            // An absent or empty TC string is not passed on.
            iabPrefs(params.context).getString(IAB_TCF_TC_STRING_KEY, null)
                ?.takeIf { it.isNotEmpty() }
                ?.let(InneractiveAdManager::setGdprConsentString)
            // Example: isDoNotSell=true gives "1YY-", and null gives "1---".
            val uspPrivacyString = when (privacySettings.isDoNotSell) {
                true -> "1YY-"
                false -> "1YN-"
                else -> "1---"
            }
            InneractiveAdManager.setUSPrivacyString(uspPrivacyString)
        } catch (e: Exception) {
            logger.e("Failed to update Digital Turbine privacy settings", e)
        }
    }

    /**
     * Opens the file Android uses for default shared preferences, named after the package, where
     * the TCF key is read.
     */
    private fun iabPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}
