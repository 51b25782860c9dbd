/*
 * Connects a TaurusX rewarded ad to the CloudX rewarded adapter contract. load checks that the SDK
 * is initialized and that a placement id is present, then builds a TaurusXRewardedAds with
 * channel, ad unit, optional mute and a listener, and loads it from the bid markup. The listener
 * forwards TaurusX callbacks to the CloudX listener. onRewarded and onRewardFailed set a flag that
 * onAdClosed reads to decide whether to report the reward before hiding. show needs a ready ad
 * from an earlier load, and destroy detaches the listener and drops both references.
 */
package io.cloudx.adapter.taurusx

import android.content.Context
import android.os.Bundle

import com.taurusx.tax.api.OnTaurusXRewardListener
import com.taurusx.tax.api.TaurusXAdError
import com.taurusx.tax.api.TaurusXAds
import com.taurusx.tax.api.TaurusXRewardedAds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

class TaurusXRewardedAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private val reward: CloudXReward,
    listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

    /**
     * Kept as a var so destroy can null it; every callback uses a safe call, so events after
     * destroy go nowhere.
     */
    private var listener: CloudXRewardedAdapterListener? = listener
    private var rewardedAd: TaurusXRewardedAds? = null
    /**
     * Set by onRewarded and cleared by onRewardFailed, load and destroy; only onAdClosed reads it.
     */
    private var hasGrantedReward: Boolean = false

    @Suppress("OverrideDeprecatedMigration")
    override fun load(params: CloudXAdapterLoadParams) {
        // Both checks run before any ad object is created, so a failure leaves rewardedAd as it
        // was.
        if (!TaurusXAds.isInitialized()) {
            val message = "TaurusX SDK not initialized"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message))
            return
        }

        // An empty string fails the same way as a missing key.
        val spotId = serverExtras.getTaurusXPlacementId()
        if (spotId.isNullOrEmpty()) {
            val message = "TaurusX placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        // Reset so that a reward earned by an earlier ad is not reported for this one.
        hasGrantedReward = false
        // The instance is stored before it is configured, so isAdReady and show see this ad from
        // now on.
        val ad = TaurusXRewardedAds(context).also {
            rewardedAd = it
        }.apply {
            setChannel(TaurusXChannel)
            setAdUnitId(spotId)
            // setMute is only called when is_muted parses to a boolean; otherwise the SDK's own
            // setting stays.
            serverExtras.getTaurusXIsMuted()?.let { setMute(it) }
            // The listener captures spotId so each log line names the placement this ad was loaded
            // for.
            setListener(createListener(spotId))
        }

        logger.d("Loading TaurusX rewarded ad from bid for placement: $spotId")
        // The result comes back through onAdLoaded or onAdFailedToLoad.
        ad.loadRewardFromBid(adm)
    }

    @Suppress("OverrideDeprecatedMigration")
    override fun show(params: CloudXAdapterShowParams) {
        // Used only for logging; show does not check it.
        val spotId = serverExtras.getTaurusXPlacementId()
        val ad = rewardedAd
        // Catches a show before any load as well as a show while the load is pending or has
        // failed.
        if (ad == null || !ad.isReady) {
            val message = "TaurusX rewarded ad is not ready"
            logger.w("$message for placement: $spotId")
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(message))
            return
        }

        logger.d("Showing TaurusX rewarded ad for placement: $spotId")
        ad.showReward()
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun destroy() {
        val spotId = serverExtras.getTaurusXPlacementId()
        logger.d("Destroying TaurusX rewarded ad for placement: $spotId")
        hasGrantedReward = false
        // Detaching first keeps the SDK from calling back into this adapter after teardown.
        rewardedAd?.setListener(null)
        rewardedAd = null
        listener = null
    }

    private fun createListener(spotId: String): OnTaurusXRewardListener {
        return object : OnTaurusXRewardListener {
            override fun onAdLoaded() {
                logger.d("TaurusX rewarded ad loaded for placement: $spotId")
                listener?.onAdLoaded()
            }

            /**
             * One TaurusX show is reported as both displayed and impression, in that order.
             */
            override fun onAdShown() {
                logger.d("TaurusX rewarded ad shown for placement: $spotId")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                logger.d("TaurusX rewarded ad clicked for placement: $spotId")
                listener?.onAdClicked()
            }

            override fun onAdClosed() {
                logger.d("TaurusX rewarded ad closed for placement: $spotId")

                // The reward is delivered here rather than in onRewarded. For example, onRewarded
                // followed by onRewardFailed leaves the flag false, so nothing is reported unless
                // shouldAlwaysRewardUser is set. onUserRewarded always comes before onAdHidden.
                if (hasGrantedReward || serverExtras.shouldAlwaysRewardUser()) {
                    listener?.onUserRewarded(reward)
                }

                listener?.onAdHidden()
            }

            override fun onAdFailedToLoad(error: TaurusXAdError?) {
                logger.e("TaurusX rewarded ad failed to load for placement $spotId: ${error?.message}")
                // A null error becomes ADAPTER_INTERNAL_ERROR with the message "Unknown TaurusX
                // error".
                listener?.onAdError(error.toCloudXError())
            }

            override fun onAdShowFailed(error: TaurusXAdError?) {
                logger.e("TaurusX rewarded ad failed to show for placement $spotId: ${error?.message}")
                listener?.onAdError(error.toCloudXError())
            }

            override fun onVideoStart() {
                logger.d("TaurusX rewarded video started for placement: $spotId")
            }

            override fun onVideoCompleted() {
                logger.d("TaurusX rewarded video completed for placement: $spotId")
            }

            /**
             * item is ignored; the reward passed to the constructor is the one reported.
             */
            override fun onRewarded(item: TaurusXRewardedAds.RewardItem?) {
                logger.d("TaurusX rewarded callback for placement: $spotId")
                hasGrantedReward = true
            }

            override fun onRewardFailed() {
                logger.w("TaurusX reward failed for placement: $spotId")
                hasGrantedReward = false
            }
        }
    }
}
