package io.cloudx.adapter.cloudx

import android.app.Activity
import android.content.Context
import io.cloudx.cd.staticrenderer.FullscreenAd
import io.cloudx.cd.staticrenderer.StaticFullscreenAd
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * Forwards a static fullscreen renderer's events to the rewarded adapter listener.
 */
class StaticBidRewarded(
    context: Context,
    adm: String,
    private val reward: CloudXReward,
    listener: CloudXRewardedAdapterListener,

    ) : CloudXRewardedAdapter {

    private val staticFullscreenAd = StaticFullscreenAd(
        context = context,
        adm = adm, listener = object : FullscreenAd.Listener {
            override fun onLoad() {
                listener.onLoad()
            }

            // Load and show failures both report ADAPTER_INTERNAL_ERROR, so the code alone cannot
            // tell them apart.
            override fun onLoadError() {
                listener.onError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.let(::toCloudXError))
            }

            override fun onShow() {
                listener.onShow()
            }

            override fun onShowError() {
                listener.onError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.let(::toCloudXError))
            }

            override fun onImpression() {
                listener.onImpression()
            }

            // The reward is granted only on completion, using the reward given at construction.
            override fun onComplete() {
                listener.onUserRewarded(reward)
            }

            override fun onClick() {
                listener.onClick()
            }

            override fun onHide() {
                listener.onHide()
            }
        },
    )

    override fun load() {
        staticFullscreenAd.load()
    }

    /**
     * The activity is not passed on; the renderer shows with the constructor's context.
     */
    override fun show(activity: Activity) {
        staticFullscreenAd.show()
    }

    override fun destroy() {
        staticFullscreenAd.destroy()
    }
}
