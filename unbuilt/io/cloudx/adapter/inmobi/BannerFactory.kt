/*
 * Builds banner adapters for the CloudX SDK: each call to create returns a new InMobiBannerAdapter
 * that receives every argument unchanged, and the object itself keeps no state. Its metadata
 * interface is delegated to a CloudXAdapterMetaData built from a fixed string.
 */
package io.cloudx.adapter.inmobi

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterContainer
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterMetaData
import io.cloudx.sdk.adapter.CloudXContextProvider

/**
 * Stops code shrinking from removing or renaming the object.
 */
@Keep
object BannerFactory : CloudXAdViewAdapterFactory,
    CloudXAdapterMetaData by CloudXAdapterMetaData("11.1.1") {

    /**
     * No loading happens here; the returned adapter does nothing until its load() is called.
     */
    override fun create(
        contextProvider: CloudXContextProvider,
        adUnitId: String,
        adViewContainer: CloudXAdViewAdapterContainer,
        adm: String,
        serverExtras: Bundle,
        adViewSize: CloudXAdViewSize,
        listener: CloudXAdViewAdapterListener,
    ): CloudXAdViewAdapter = InMobiBannerAdapter(
        contextProvider = contextProvider,
        adUnitId = adUnitId,
        adViewContainer = adViewContainer,
        serverExtras = serverExtras,
        adm = adm,
        adViewSize = adViewSize,
        listener = listener,
    )
}
