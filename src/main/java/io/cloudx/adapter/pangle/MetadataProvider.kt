/*
 * Describes the Pangle adapter to the CloudX SDK: its own version, the bundled Pangle SDK version,
 * the minimum CloudX SDK it needs, its adapter API level and the ad formats it supports.
 */
package io.cloudx.adapter.pangle

import android.os.Bundle

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion: String = "7.7.0.2.0"

    override val networkSdkVersion: String = "7.7.0.2"

    override val minimumSdkVersion: String = "4.3.0"

    override val minimumSdkVersionCode: Int = 4003000

    override val adapterApiVersion: Int = 1

    /**
     * The getter builds a new Bundle on every read, listing five formats under supportedAdFormats.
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
                    CloudXAdapterAdFormat.APP_OPEN
                )
            )
        }
}
