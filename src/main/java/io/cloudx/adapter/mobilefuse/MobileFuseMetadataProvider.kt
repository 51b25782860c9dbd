/*
 * Version strings for the MobileFuse SDK and this adapter.
 */
package io.cloudx.adapter.mobilefuse

internal const val MobileFuseSdkVersion = "1.11.0"
internal const val AdapterVersion = "1.11.0.0"
