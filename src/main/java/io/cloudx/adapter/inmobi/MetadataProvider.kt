/*
 * Reports to CloudX this adapter's version and the InMobi SDK version, taken from AdapterVersion
 * and InMobiSdkVersion.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion: String = AdapterVersion
    override val networkSdkVersion: String = InMobiSdkVersion
}
