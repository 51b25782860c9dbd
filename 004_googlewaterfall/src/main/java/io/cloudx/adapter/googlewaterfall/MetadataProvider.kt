/*
 * Reports this adapter's metadata; both versions come from the MetadataProviderKt constants, and
 * the minimum SDK string and code must change together.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override fun getAdapterVersion(): String = AdapterVersion

    override fun getNetworkSdkVersion(): String = GoogleAdsSdkVersion

    override fun getMinimumSdkVersion(): String = "4.1.0"

    override fun getMinimumSdkVersionCode(): Int = 4_001_000

    override fun getAdapterApiVersion(): Int = 1
}
