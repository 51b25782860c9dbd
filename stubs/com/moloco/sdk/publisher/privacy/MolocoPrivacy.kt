// Stand-in for the Moloco SDK (com.moloco.sdk.publisher.privacy): only the members the adapters call. Not the real SDK.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    /** What the SDK was last told; a test may read it. */
    @JvmStatic
    var privacySettings = PrivacySettings(null, null, null)
        private set

    fun setPrivacy(settings: PrivacySettings) {
        privacySettings = settings
        println("[moloco sdk] privacy consent=${settings.isUserConsent} ageRestricted=${settings.isAgeRestrictedUser} doNotSell=${settings.isDoNotSell}")
    }

    data class PrivacySettings(val isUserConsent: Boolean?, val isAgeRestrictedUser: Boolean?, val isDoNotSell: Boolean?)
}
