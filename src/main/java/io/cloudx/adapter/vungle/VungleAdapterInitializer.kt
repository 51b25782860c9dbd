/*
 * Declares two compile-time version strings visible only within this module.
 */
package io.cloudx.adapter.vungle

internal const val VungleAdsVersion = "7.7.1"
internal const val AdapterVersionName = "2.2.1"
