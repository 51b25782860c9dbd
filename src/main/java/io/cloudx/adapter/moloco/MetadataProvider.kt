/*
 * Describes this adapter to CloudX: the adapter and Moloco SDK versions, a minimum SDK version
 * with its numeric code, the API version, and the supported ad formats.
 */
package io.cloudx.adapter.moloco

import android.os.Bundle

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion = AdapterVersion
    override val networkSdkVersion = MolocoSdkVersion
    override val minimumSdkVersion = "4.2.0"
    /**
     * This matches "4.2.0" when read as major*1,000,000 + minor*1,000 + patch (4*1,000,000 +
     * 2*1,000 + 0), so change both values together.
     */
    override val minimumSdkVersionCode = 4002000
    override val adapterApiVersion = 1

    /**
     * This is a getter, so each read builds a fresh Bundle that a caller can change without
     * affecting later reads.
     */
    override val extras: Bundle
        get() = Bundle().apply {
            putStringArrayList(
                "supportedAdFormats",
                CloudXAdapterAdFormat.names(
                    CloudXAdapterAdFormat.BANNER,
                    CloudXAdapterAdFormat.MREC,
                    CloudXAdapterAdFormat.INTERSTITIAL,
                    CloudXAdapterAdFormat.REWARDED,
                    CloudXAdapterAdFormat.NATIVE,
                    CloudXAdapterAdFormat.NATIVE_BANNER,
                    CloudXAdapterAdFormat.NATIVE_MREC,
                )
            )
        }
}
