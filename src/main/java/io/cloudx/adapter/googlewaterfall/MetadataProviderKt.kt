/*
 * Version constants that MetadataProvider returns for the adapter and the Google SDK.
 */
@file:JvmName("MetadataProviderKt")

package io.cloudx.adapter.googlewaterfall

const val GoogleAdsSdkVersion = "25.1.0"

const val AdapterVersion = "25.1.0.1"
