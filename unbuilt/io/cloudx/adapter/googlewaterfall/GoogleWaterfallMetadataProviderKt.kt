@file:JvmName("GoogleWaterfallMetadataProviderKt")

package io.cloudx.adapter.googlewaterfall

/** Version of the Google Mobile Ads SDK this adapter was built against. */
internal const val GoogleAdsSdkVersion = "25.2.0"

/**
 * Version of this adapter. Format: `<SDK-major>.<SDK-minor>.<SDK-patch>.<adapter-rev>`.
 */
internal const val AdapterVersion = "25.2.0.1"
