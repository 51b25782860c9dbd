/*
 * Describes this adapter build to the host: its own version, the Mintegral SDK version, a minimum
 * SDK version and its numeric code, an adapter API level, and the supported ad formats in a
 * Bundle.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterVersion = AdapterVersion
    override val networkSdkVersion = MintegralSdkVersion
    override val minimumSdkVersion = "4.2.0"
    /**
     * Matches 4.2.0 with three digits for each of the minor and patch parts: 4×1000000 + 2×1000 +
     * 0 = 4002000.
     */
    override val minimumSdkVersionCode = 4002000
    override val adapterApiVersion = 1

    /**
     * A new Bundle is built on every read, so a caller that changes one does not affect other
     * callers.
     */
    override val extras: Bundle
        get() = Bundle().apply {
            // Declare supported ad formats for this adapter build.
            // Mintegral supports: banner, mrec, interstitial, rewarded, appopen.
            putStringArrayList(
                "supportedAdFormats",
                CloudXAdapterAdFormat.names(
                    CloudXAdapterAdFormat.BANNER,
                    CloudXAdapterAdFormat.MREC,
                    CloudXAdapterAdFormat.INTERSTITIAL,
                    CloudXAdapterAdFormat.REWARDED,
                    CloudXAdapterAdFormat.APP_OPEN,
                ),
            )
        }
}
