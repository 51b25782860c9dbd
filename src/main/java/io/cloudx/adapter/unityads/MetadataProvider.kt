package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

/**
 * Exposes Unity Ads adapter metadata (versions).
 */
@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {

    /**
     * The same string is sent in every MediationInfo, so update those copies whenever this
     * changes.
     */
    override val adapterVersion = "4.17.0.0"

    override val networkSdkVersion = "4.17.0"

    override val minimumSdkVersion = "4.0.0"
    override val minimumSdkVersionCode = 4000000

    override val adapterApiVersion = 1
}
