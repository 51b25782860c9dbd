/*
 * Reports adapter metadata to the CloudX SDK: the adapter and Meta SDK versions from the shared
 * constants, a minimum SDK version in string and integer form, the adapter API level, and the
 * names of the supported ad formats.
 */
package io.cloudx.adapter.meta

import android.os.Bundle

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion: String = AdapterVersion
    override val networkSdkVersion: String = MetaSdkVersion
    override val minimumSdkVersion: String = "4.2.0"
    /**
     * Matches 4.2.0 under major*1000000 + minor*1000 + patch: 4*1000000 + 2*1000 + 0 = 4002000.
     */
    override val minimumSdkVersionCode: Int = 4002000
    override val adapterApiVersion: Int = 1
    /**
     * A new Bundle is built on every read.
     */
    override val extras: Bundle
        get() {
            val adFormats = CloudXAdapterAdFormat.Companion
            val supportedAdFormats = arrayOf(
                adFormats.BANNER,
                adFormats.MREC,
                adFormats.INTERSTITIAL,
                adFormats.REWARDED,
                adFormats.NATIVE,
                adFormats.NATIVE_REEL,
                adFormats.NATIVE_BANNER,
                adFormats.NATIVE_MREC,
            )
            // Converts the formats to their names and stores them under the supportedAdFormats
            // key.
            return Bundle().apply { putStringArrayList("supportedAdFormats", adFormats.names(*supportedAdFormats)) }
        }
}
