package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

/**
 * Exposes Unity Ads adapter metadata (versions).
 */
@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {

    /**
     * The same value is sent in every MediationInfo.
     */
    override val adapterVersion = AdapterVersion

    override val networkSdkVersion = UnityAdsSdkVersion

    override val minimumSdkVersion = "4.0.0"
    override val minimumSdkVersionCode = 4000000

    override val adapterApiVersion = 1
}
