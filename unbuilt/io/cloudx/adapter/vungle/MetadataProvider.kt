/*
 * Reports hard-coded version strings for this adapter and for the Vungle network SDK.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider {
    override val adapterVersion: String = "3.2.0"
    override val networkSdkVersion: String = "7.7.1"
}
