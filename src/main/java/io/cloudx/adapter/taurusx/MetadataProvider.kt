/*
 * Reports the TaurusX adapter's fixed version data and the ad formats it supports to the CloudX
 * SDK. Every value is a constant except extras.
 */
package io.cloudx.adapter.taurusx

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    /**
     * This is the network SDK version with one trailing adapter revision number.
     */
    override val adapterVersion: String = "1.18.7.0"
    /**
     * Keep this equal to the first three parts of adapterVersion and to the version in
     * Initializer's log message.
     */
    override val networkSdkVersion: String = "1.18.7"
    override val minimumSdkVersion: String = "4.2.0"
    /**
     * Encodes 4.2.0 as major*1,000,000 + minor*1,000 + patch, which gives 4,002,000.
     */
    override val minimumSdkVersionCode: Int = 4002000
    override val adapterApiVersion: Int = 1

    /**
     * A getter, so every read builds a new Bundle, and changing one returned Bundle never affects
     * later reads.
     */
    override val extras: Bundle
        get() = Bundle().apply {
            // Lists five formats, NATIVE among them, under the key supportedAdFormats.
            putStringArrayList(
                "supportedAdFormats",
                CloudXAdapterAdFormat.names(
                    CloudXAdapterAdFormat.BANNER,
                    CloudXAdapterAdFormat.MREC,
                    CloudXAdapterAdFormat.INTERSTITIAL,
                    CloudXAdapterAdFormat.REWARDED,
                    CloudXAdapterAdFormat.NATIVE,
                )
            )
        }

}
