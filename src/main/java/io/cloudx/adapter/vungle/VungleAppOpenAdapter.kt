/*
 * Serves app-open requests by forwarding every call to a VungleInterstitialAdapter, so loading,
 * showing, readiness checks and teardown all follow the interstitial path. The only difference is
 * the format string that the delegate hands to Vungle. The app-open listener is wrapped by
 * asInterstitialAdapterListener, whose callbacks pass each event and its extras unchanged to the
 * app-open listener. A null listener stays null, so the delegate then reports no events.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

internal class VungleAppOpenAdapter(
    context: Context,
    serverExtras: Bundle,
    adm: String,
    listener: CloudXAppOpenAdapterListener?,
    logger: CloudXLogger,
) : CloudXAppOpenAdapter() {

    private companion object {
        /**
         * Ad format passed to the shared interstitial adapter for app-open requests.
         */
        const val ADAPTER_AD_FORMAT_APP_OPEN = "CloudXAppOpenAdapter"
    }

    /**
     * Built once at construction. The format constant reaches InterstitialAd.setAdapterAdFormat on
     * each load, in place of the interstitial default.
     */
    private val delegate = VungleInterstitialAdapter(
        context,
        serverExtras,
        adm,
        listener?.asInterstitialAdapterListener(),
        logger,
        ADAPTER_AD_FORMAT_APP_OPEN
    )

    override fun load(params: CloudXAdapterLoadParams) = delegate.load(params)

    override fun show(params: CloudXAdapterShowParams) = delegate.show(params)

    override fun isAdReady(): Boolean =
        delegate.isAdReady()

    /**
     * The delegate detaches its Vungle listener and drops both the ad and its own listener, so no
     * events are reported after this call.
     */
    override fun destroy() = delegate.destroy()
}

/**
 * Each Bundle extras value is passed through as received, including null.
 */
internal fun CloudXAppOpenAdapterListener.asInterstitialAdapterListener(): CloudXInterstitialAdapterListener =
    object : CloudXInterstitialAdapterListener {
        override fun onAdLoaded(extraInfo: Bundle?) = this@asInterstitialAdapterListener.onAdLoaded(
            extraInfo
        )

        override fun onAdDisplayed(extraInfo: Bundle?) = this@asInterstitialAdapterListener.onAdDisplayed(
            extraInfo
        )

        override fun onAdImpression(extraInfo: Bundle?) = this@asInterstitialAdapterListener.onAdImpression(
            extraInfo
        )

        override fun onAdClicked(extraInfo: Bundle?) = this@asInterstitialAdapterListener.onAdClicked(
            extraInfo
        )

        override fun onAdHidden(extraInfo: Bundle?) = this@asInterstitialAdapterListener.onAdHidden(
            extraInfo
        )

        override fun onAdError(error: CloudXError, extraInfo: Bundle?) = this@asInterstitialAdapterListener.onAdError(
            error,
            extraInfo
        )
    }
