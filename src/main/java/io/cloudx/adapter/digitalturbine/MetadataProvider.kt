/*
 * Holds fixed version constants for the Digital Turbine adapter.
 */
package io.cloudx.adapter.digitalturbine

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    /**
     * Initializer also sends this value to the SDK as the mediation version.
     */
    override val adapterVersion = "8.4.5.0"
    override val networkSdkVersion = "8.4.5"
    override val minimumSdkVersion = "4.1.1"
    /**
     * Packs 4.1.1 as 4*1,000,000 + 1*1,000 + 1 = 4_001_001.
     */
    override val minimumSdkVersionCode = 4_001_001 // 4.1.1
    override val adapterApiVersion = 1
}
