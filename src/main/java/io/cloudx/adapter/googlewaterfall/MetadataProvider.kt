/*
 * Reports this adapter's metadata; both versions come from the MetadataProviderKt constants, and
 * the minimum SDK string and code must change together.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion: String = AdapterVersion

    override val networkSdkVersion: String = GoogleAdsSdkVersion

    override val minimumSdkVersion: String = "4.1.0"

    override val minimumSdkVersionCode: Int = 4_001_000

    override val adapterApiVersion: Int = 1
}
