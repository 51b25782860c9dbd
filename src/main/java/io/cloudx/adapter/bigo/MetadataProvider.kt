/*
 * Tells the CloudX SDK which adapter and Bigo SDK versions this is, the lowest CloudX SDK version
 * it needs, and which ad formats it serves. `adapterVersion` also goes into the mediation JSON
 * built in `BigoUtils`.
 */
package io.cloudx.adapter.bigo

import android.os.Bundle

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {

    override val adapterVersion: String = "6.1.0.0"
    override val networkSdkVersion: String = "6.1.0"

    override val minimumSdkVersion: String = "4.7.0"

    override val minimumSdkVersionCode: Int = 4007000

    override val adapterApiVersion = 1

    /**
     * A new Bundle is built on each read, so callers cannot change what others see; exactly four
     * format names are listed.
     */
    override val extras: Bundle
        get() = Bundle().apply {
            putStringArrayList(
                "supportedAdFormats",
                CloudXAdapterAdFormat.names(
                    CloudXAdapterAdFormat.BANNER,
                    CloudXAdapterAdFormat.MREC,
                    CloudXAdapterAdFormat.INTERSTITIAL,
                    CloudXAdapterAdFormat.REWARDED
                )
            )
        }
}
