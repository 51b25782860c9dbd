/*
 * Wraps a static fullscreen renderer as a rewarded ad adapter and turns the renderer's callbacks
 * into SDK listener events. The renderer is built at construction from the markup, and load and
 * show only forward to it, so results arrive later through the callbacks. The loaded flag is the
 * shared state: a load callback sets it, and showing or destroying clears it. isAdReady reports
 * that flag.
 */
package io.cloudx.adapter.cloudx

import android.content.Context
import io.cloudx.cd.staticrenderer.FullscreenAd
import io.cloudx.cd.staticrenderer.StaticFullscreenAd
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

class StaticBidRewarded(
    context: Context,
    adm: String,
    private val reward: CloudXReward,
    listener: CloudXRewardedAdapterListener,

    ) : CloudXRewardedAdapter() {

    /**
     * Volatile so a write from a renderer callback is seen by any thread that calls isAdReady.
     */
    @Volatile private var loaded = false

    private val staticFullscreenAd = StaticFullscreenAd(
        context = context,
        adm = adm, listener = object : FullscreenAd.Listener {
            override fun onLoad() {
                loaded = true; listener.onAdLoaded()
            }

            override fun onLoadError() {
                // Load failures and show failures both map to the same generic adapter error.
                listener.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.let(::toCloudXError))
            }

            override fun onShow() {
                // Cleared on show so the same ad is not reported ready a second time.
                loaded = false; listener.onAdDisplayed()
            }

            override fun onShowError() {
                listener.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.let(::toCloudXError))
            }

            override fun onImpression() {
                listener.onAdImpression()
            }

            override fun onComplete() {
                // Finishing the ad grants the reward that was fixed at construction.
                listener.onUserRewarded(reward)
            }

            override fun onClick() {
                listener.onAdClicked()
            }

            override fun onHide() {
                listener.onAdHidden()
            }
        },
    )

    override fun load(params: CloudXAdapterLoadParams) {
        staticFullscreenAd.load()
    }

    override fun isAdReady(): Boolean = loaded

    override fun show(params: CloudXAdapterShowParams) {
        staticFullscreenAd.show()
    }

    override fun destroy() {
        loaded = false
        staticFullscreenAd.destroy()
    }
}
