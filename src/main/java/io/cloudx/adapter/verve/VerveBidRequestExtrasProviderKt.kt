/*
 * These are the map keys under which the bid extras provider reports the token and SDK version.
 */
@file:JvmName("VerveBidRequestExtrasProviderKt")

package io.cloudx.adapter.verve

internal const val EXTRA_BID_TOKEN = "bid_token"

internal const val EXTRA_SDK_VERSION = "sdk_version"
