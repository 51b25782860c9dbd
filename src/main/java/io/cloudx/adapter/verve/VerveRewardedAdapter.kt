/*
 * Wraps a HyBid rewarded ad so CloudX mediation can load it from a bid payload, show it and
 * receive its events. load checks initialization and the payload, then prepares an ad wired to the
 * listener from createListener. show plays it only when ready. The listener forwards SDK events to
 * the CloudX listener and holds the reward flag from onReward until close.
 */
package io.cloudx.adapter.verve

import android.content.Context

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

internal class VerveRewardedAdapter(
    private val context: Context,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

    private var rewardedAd: HyBidRewardedAd? = null
    /**
     * Set by onReward and read on close; cleared before each load and show so a reward from an
     * earlier showing is not reported again.
     */
    private var hasGrantedReward = false

    override fun isAdReady(): Boolean = rewardedAd?.isReady == true

    override fun load(params: CloudXAdapterLoadParams) {
        if (!Initializer.isInitialized()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("SDK is not initialized"))
            return
        }
        if (adm.isBlank()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError("Bid payload is empty"))
            return
        }

        hasGrantedReward = false
        val ad = HyBidRewardedAd(context, null, "", createListener())
        rewardedAd = ad
        ad.setMediation(true)
        ad.setMediationVendor(MEDIATION_VENDOR)
        // The outcome comes back through onRewardedLoaded or onRewardedLoadFailed, not from this
        // call.
        ad.prepareAd(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val ad = rewardedAd
        if (ad?.isReady == true) {
            hasGrantedReward = false
            ad.show()
        } else {
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad is not ready"))
        }
    }

    override fun destroy() {
        rewardedAd?.destroy()
        rewardedAd = null
        // Every forward uses a safe call on listener, so SDK callbacks arriving after destroy are
        // dropped.
        listener = null
    }

    private fun createListener(): HyBidRewardedAd.Listener =
        object : HyBidRewardedAd.Listener {
            override fun onRewardedLoaded() {
                logger.d("Rewarded ad loaded")
                listener?.onAdLoaded()
            }

            override fun onRewardedLoadFailed(error: Throwable) {
                logger.e("Rewarded ad failed to load: ${error.message}")
                listener?.onAdError(error.toVerveCloudXError())
            }

            override fun onRewardedOpened() {
                logger.d("Rewarded ad displayed")
                // Opening is reported as both display and impression, with display first.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onRewardedClick() {
                logger.d("Rewarded ad clicked")
                listener?.onAdClicked()
            }

            override fun onReward() {
                logger.d("Reward callback received")
                hasGrantedReward = true
            }

            override fun onRewardedClosed() {
                logger.d("Rewarded ad hidden")
                // The reward is sent only at close, before onAdHidden, and only if onReward fired
                // during this showing.
                if (hasGrantedReward) {
                    listener?.onUserRewarded(reward)
                }
                listener?.onAdHidden()
            }
        }
}
