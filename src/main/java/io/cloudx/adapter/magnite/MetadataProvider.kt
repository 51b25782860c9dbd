/*
 * Describes this adapter to CloudX: its own version, the Magnite SDK version, the minimum SDK
 * version and the adapter API level. In extras it lists the ad formats it supports.
 */
package io.cloudx.adapter.magnite

import android.os.Bundle

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

/**
 * Magnite metadata provider.
 */
@Keep
internal object MetadataProvider : CloudXAdapterMetadataProvider() {

    override val adapterVersion = AdapterVersionName
    override val networkSdkVersion = MagniteAdsVersion
    override val minimumSdkVersion = "4.2.0"
    override val minimumSdkVersionCode = 4002000
    override val adapterApiVersion = 1

    /**
     * A getter, so each read builds a new Bundle; the four formats are stored by name under
     * supportedAdFormats.
     */
    override val extras: Bundle get() = Bundle().apply {
        val supportedAdFormats = arrayOf(
            CloudXAdapterAdFormat.BANNER,
            CloudXAdapterAdFormat.MREC,
            CloudXAdapterAdFormat.INTERSTITIAL,
            CloudXAdapterAdFormat.REWARDED
        )

        putStringArrayList(
            "supportedAdFormats",
            CloudXAdapterAdFormat.names(*supportedAdFormats)
        )
    }
}
