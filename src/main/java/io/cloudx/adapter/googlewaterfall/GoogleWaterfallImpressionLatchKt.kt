@file:JvmName("GoogleWaterfallImpressionLatchKt")

package io.cloudx.adapter.googlewaterfall

/** Default grace window before the fallback impression emit. */
internal const val ILRD_FALLBACK_GRACE_MS: Long = 250L
