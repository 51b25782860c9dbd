package io.cloudx.adapter.mobilefuse

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

/**
 * Provides adapter and network SDK metadata compile-time.
 */
@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    /**
     * The network SDK version "1.11.0" with one more component appended.
     */
    override val adapterVersion: String = AdapterVersion
    override val networkSdkVersion: String = MobileFuseSdkVersion
    override val minimumSdkVersion: String = "4.1.1" // Use SDK version for semantic versioning
    /**
     * Keep in step with minimumSdkVersion above; both state the same minimum.
     */
    override val minimumSdkVersionCode: Int = 4001001 // Use SDK versionCode for build-to-build comparisons
    override val adapterApiVersion: Int = 1
}
