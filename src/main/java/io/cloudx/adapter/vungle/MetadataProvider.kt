/*
 * Describes this adapter to CloudX as fixed version strings and numbers plus an extras Bundle that
 * lists the ad formats the adapter declares.
 */
package io.cloudx.adapter.vungle

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
@Suppress("unused")
object MetadataProvider : CloudXAdapterMetadataProvider() {
    /**
     * Initializer also passes this value to VungleAds.setIntegrationName, so changing it changes
     * what the adapter reports to the SDK.
     */
    override val adapterVersion: String = "7.7.7.0"
    override val networkSdkVersion: String = "7.7.7"
    override val minimumSdkVersion: String = "4.2.0"
    override val minimumSdkVersionCode: Int = 4_002_000
    override val adapterApiVersion: Int = 1

    override val extras: Bundle
        get() = Bundle().apply {
            putStringArrayList(
                "supportedAdFormats",
                CloudXAdapterAdFormat.names(
                    CloudXAdapterAdFormat.BANNER,
                    CloudXAdapterAdFormat.MREC,
                    CloudXAdapterAdFormat.INTERSTITIAL,
                    CloudXAdapterAdFormat.REWARDED,
                    CloudXAdapterAdFormat.APP_OPEN,
                    CloudXAdapterAdFormat.NATIVE,
                    CloudXAdapterAdFormat.NATIVE_BANNER,
                    CloudXAdapterAdFormat.NATIVE_MREC
                )
            )
        }
}
