/*
 * Declares two compile-time string constants holding version labels for this package.
 */
package io.cloudx.adapter.inmobi

const val InMobiAdsVersion = "11.1.1"

const val AdapterVersionName = "2.2.1"
