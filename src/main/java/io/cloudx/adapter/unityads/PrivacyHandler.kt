/*
 * Pushes the CloudX consent and do-not-sell flags into Unity Ads. A null flag is skipped, so Unity
 * Ads keeps its previous value, and an exception from either setter is logged instead of thrown.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import com.unity3d.ads.UnityAds
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

/**
 * Forwards CloudX privacy settings to Unity Ads.
 */
@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {

    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val settings = params.settings
        logger.d("updatePrivacySettings(hasUserConsent=${settings.hasUserConsent}, isDoNotSell=${settings.isDoNotSell})")

        try {
            settings.hasUserConsent?.let {
                UnityAds.setUserConsent(it)
            }
            // isDoNotSell maps onto the Unity Ads user opt-out setting; if setUserConsent throws,
            // this step does not run.
            settings.isDoNotSell?.let {
                UnityAds.setUserOptOut(it)
            }
        } catch (e: Exception) {
            logger.e("Failed to update Unity Ads privacy settings", e)
        }
    }
}
