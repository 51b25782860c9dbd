package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle

import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * Adapter that handles the lifecycle of rewarded ads from Vungle within the CloudX ecosystem.
 *
 * This adapter is responsible for managing the loading, tracking, and destruction of Vungle rewarded ad instances.
 * It bridges CloudX rewarded ad callbacks with Vungle's SDK-specific events.
 *
 * @param context Context for accessing Vungle ad objects and services.
 * @param serverExtras Bundle containing additional metadata required for ad initialization.
 * @param adm CloudX Ad Markup containing essential ad output.
 * @param reward Reward granted to the user when the ad completes.
 * @param listener Listener for rewarded ad-related events such as load, failure, impressions, and clicks.
 * @param logger Logger for logging adapter-specific messages and errors.
 */
internal class VungleRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

    /**
     * Replaced on every load(). Null before the first load and after destroy().
     */
    private var rewardedAd: RewardedAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Unlike the native adapter, initialization is checked before the placement ID.
        if (!VungleAds.isInitialized()) {
            val message = "Vungle SDK not initialized"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message))
            return
        }

        val placementId = getVunglePlacementId(serverExtras)
        if (placementId.isNullOrEmpty()) {
            val message = "Vungle placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        logger.d("Loading rewarded ad for Vungle placement: $placementId")

        val ad = RewardedAd(context, placementId, AdConfig())
        rewardedAd = ad


        // The listener is captured here by value. Nulling the field in destroy() does not silence
        // this object; only detaching adListener from the ad does.
        ad.adListener = createAdListener(placementId, listener)
        // Identifies this adapter to Vungle as the source of the request.
        ad.adapterAdFormat = AdapterAdFormat
        ad.load(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Attempting to show rewarded ad for Vungle placement: $placementId")

        val ad = rewardedAd
        // Without a loaded, playable ad, nothing is played and ADAPTER_AD_NOT_READY is reported
        // instead.
        if (ad != null && ad.canPlayAd()) {
            logger.d("Showing rewarded ad for Vungle placement: $placementId")
            ad.play(params.activity)
        } else {
            logger.w("Rewarded ad not ready to show for Vungle placement: $placementId")

            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded or ready to play"
                )
            )
        }
    }

    /**
     * False when nothing has loaded or after destroy().
     */
    override fun isAdReady(): Boolean =
        rewardedAd?.canPlayAd() ?: false

    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying rewarded ad for Vungle placement: $placementId")

        // This is what stops further callbacks, because the object built in createAdListener keeps
        // its own listener reference.
        rewardedAd?.adListener = null

        rewardedAd = null
        listener = null
    }

    private fun createAdListener(
        placementId: String?,
        listener: CloudXRewardedAdapterListener?,
    ) = object : RewardedAdListener {

        // A new listener is created per load, so this flag starts false for each load.
        var hasGrantedReward = false

        override fun onAdLoaded(baseAd: BaseAd) {
            logger.d("Rewarded ad loaded successfully for Vungle placement: $placementId")
            listener?.onAdLoaded(extraInfo = vungleCreativeIdExtras(baseAd))
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            logger.e(
                "Rewarded ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})"
            )

            listener?.onAdError(adError.convertToCloudXError())
        }

        override fun onAdStart(baseAd: BaseAd) {
            logger.d("Rewarded ad started for Vungle placement: $placementId")
        }

        override fun onAdImpression(baseAd: BaseAd) {
            logger.d("Rewarded ad impression logged for Vungle placement: $placementId")
            // Vungle's impression drives both callbacks, always displayed first.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            logger.e(
                "Rewarded ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})"
            )

            listener?.onAdError(adError.convertToCloudXError(true))
        }

        override fun onAdClicked(baseAd: BaseAd) {
            logger.d("Rewarded ad clicked for Vungle placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            logger.d("Rewarded ad left application for Vungle placement: $placementId")
        }

        override fun onAdRewarded(baseAd: BaseAd) {
            logger.d("User rewarded for Vungle placement: $placementId")
            // Only recorded here. The reward is delivered in onAdEnd so it precedes onAdHidden.
            hasGrantedReward = true
        }

        override fun onAdEnd(baseAd: BaseAd) {
            logger.d("Rewarded ad ended for Vungle placement: $placementId")

            // Send reward before onAdHidden to ensure correct callback order
            if (hasGrantedReward || shouldAlwaysRewardUser(serverExtras)) {
                // Granted when Vungle reported the reward, or when server extras ask to reward
                // regardless of completion.
                listener?.onUserRewarded(reward)
            }

            // Sent on every ad end, whether or not a reward was granted.
            listener?.onAdHidden()
        }
    }

    private companion object {
        /**
         * Adapter format reported to Vungle.
         */
        const val AdapterAdFormat = "CloudXRewardedAdapter"
    }
}
