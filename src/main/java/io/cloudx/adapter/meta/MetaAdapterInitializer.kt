/*
 * Keeps a shared initialization flag and version constants, builds a mediation identifier from
 * them, and toggles the ad SDK's test and debug settings together.
 */
package io.cloudx.adapter.meta

import com.facebook.ads.AdSettings

internal var isInitialized: Boolean = false

internal const val AudienceNetworkAdsVersion = "6.20.0"

internal const val AdapterVersionName = "2.2.1"

internal fun getMediationServiceIdentifier(): String {
    // With the constants above, this yields "CLOUDX_2.2.1:6.20.0".
    return "CLOUDX_${AdapterVersionName}:${AudienceNetworkAdsVersion}"
}

internal fun enableMetaAudienceNetworkTestMode(enable: Boolean) {
    AdSettings.setTestMode(enable)
    AdSettings.setDebugBuild(enable)
}
