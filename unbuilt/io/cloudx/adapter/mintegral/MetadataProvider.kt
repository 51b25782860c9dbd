/*
 * Reports this adapter's version data and supported ad formats to the CloudX SDK, using fixed
 * values and a Bundle.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
public object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion: String = "17.1.71.0"
    override val networkSdkVersion: String = "17.1.71"
    override val minimumSdkVersion: String = "4.2.0"
    override val minimumSdkVersionCode: Int = 4002000
    override val adapterApiVersion: Int = 1
    /**
     * This is a getter, so every read builds a new Bundle; the formats list is stored under the
     * supportedAdFormats key as the names of the five listed formats.
     */
    override val extras: Bundle
        get() = Bundle().apply {
            putStringArrayList("supportedAdFormats", CloudXAdapterAdFormat.names(
                CloudXAdapterAdFormat.BANNER,
                CloudXAdapterAdFormat.MREC,
                CloudXAdapterAdFormat.INTERSTITIAL,
                CloudXAdapterAdFormat.REWARDED,
                CloudXAdapterAdFormat.APP_OPEN,
            ))
        }
}
