package io.cloudx.adapter.unityads

/**
 * The Unity Ads SDK version.
 */
internal const val UnityAdsSdkVersion: String = "4.17.0"

/**
 * The Unity Ads adapter version.
 **/
internal const val AdapterVersion = "$UnityAdsSdkVersion.0"
