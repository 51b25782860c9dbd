/*
 * Reports the Verve adapter's version data to the CloudX SDK. networkSdkVersion is read through
 * verveHybidSdkVersion on each access, while the other values are fixed.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion: String = AdapterVersionName

    override val networkSdkVersion: String
        get() = verveHybidSdkVersion()

    override val minimumSdkVersion: String = "4.1.0"

    /**
     * Integer form of minimumSdkVersion: 4*1,000,000 + 1*1,000 + 0 = 4001000; change both
     * together.
     */
    override val minimumSdkVersionCode: Int = 4001000

    override val adapterApiVersion: Int = 1
}
