/*
 * Builds Vungle banner adapters for the CloudX SDK. create passes every argument unchanged into a
 * new VungleBannerAdapter, which does all the loading work. The adapter metadata is delegated to a
 * CloudXAdapterMetaData built from a fixed version string.
 */
package io.cloudx.adapter.vungle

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
 * Keep stops code shrinkers from removing or renaming this object.
 */
@Keep
internal object BannerFactory: CloudXAdViewAdapterFactory, CloudXAdapterMetaData by CloudXAdapterMetaData("7.7.1") {

    /**
     * Creates a new banner ad adapter instance.
     */
    override fun create(
        contextProvider: CloudXContextProvider,
        adUnitId: String,
        adViewContainer: CloudXAdViewAdapterContainer,
        adm: String,
        serverExtras: Bundle,
        adViewSize: CloudXAdViewSize,
        listener: CloudXAdViewAdapterListener
    ): CloudXAdViewAdapter = VungleBannerAdapter(
        contextProvider = contextProvider,
        adUnitId = adUnitId,
        adViewContainer = adViewContainer,
        serverExtras = serverExtras,
        adm = adm,
        adViewSize = adViewSize,
        listener = listener
    )

}
