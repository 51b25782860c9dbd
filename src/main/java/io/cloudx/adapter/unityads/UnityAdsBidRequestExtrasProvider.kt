/*
 * Maps a CloudX ad format to the Unity Ads one by comparing enum names: banner and MREC both
 * become BANNER, and any other format becomes UNSPECIFIED.
 */
package io.cloudx.adapter.unityads

import com.unity3d.ads.AdFormat

import io.cloudx.sdk.CloudXAdFormat

internal fun CloudXAdFormat.toUnityAdFormat(): AdFormat {
    return when (this.name) {
        CloudXAdFormat.BANNER.name, CloudXAdFormat.MREC.name -> AdFormat.BANNER
        CloudXAdFormat.INTERSTITIAL.name -> AdFormat.INTERSTITIAL
        CloudXAdFormat.REWARDED.name -> AdFormat.REWARDED
        else -> AdFormat.UNSPECIFIED
    }
}
