/*
 * Loads and shows one Unity Ads rewarded ad for the CloudX SDK, following the same load, readiness
 * and expiry flow as the interstitial adapter. load checks initialization and the placement ID,
 * loads the bid's markup, and keeps the ad in rewardedAd for show, isAdReady and destroy. During
 * show, a per-call flag records whether Unity signalled a reward. When the ad completes, the
 * CloudXReward passed to the constructor is granted only if that flag is set, and this happens
 * before the hide is reported.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle

import com.unity3d.ads.LoadConfiguration
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.RewardedAd
import com.unity3d.ads.RewardedShowListener
import com.unity3d.ads.ShowConfiguration
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * reward comes from the constructor and is handed to onUserRewarded unchanged; Unity's callbacks
 * supply no reward amount.
 */
internal class UnityAdsRewardedAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String
) : CloudXRewardedAdapter() {

    /**
     * Identifies the mediation layer to Unity as "cloudx", with the host SDK version and the
     * adapter version.
     */
    private fun mediationInfo() = MediationInfo(
        /* mediationName = */ "cloudx",
        /* mediationVersion = */ sdkVersion,
        /* adapterVersion = */ AdapterVersion
    )

    /**
     * Set only by a successful load; cleared by expiry or destroy, so it is non-null exactly when
     * isAdReady is true.
     */
    private var rewardedAd: RewardedAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // This check runs first, so an uninitialized SDK is reported as ADAPTER_NOT_INITIALIZED
        // even when the placement is also missing.
        if (!UnityAds.isInitialized()) {
            val errorMsg = "Unity Ads SDK not initialized"
            logger.e(errorMsg)
            listener?.onAdError(
                toCloudXError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, errorMsg)
            )
            return
        }
        val placementId = getUnityAdsPlacementId(serverExtras)
        // Both a null and an empty placement ID end the load with ADAPTER_INVALID_SERVER_EXTRAS.
        if (placementId.isNullOrEmpty()) {
            val errorMsg = "Unity Ads placement ID is null or empty"
            logger.e(errorMsg)
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
                    errorMsg
                )
            )
            return
        }
        logger.d("Loading rewarded ad for Unity Ads placement: $placementId")

        /* Load configuration for the placement, carrying the bid's ad markup
        * and the mediation info. */
        val loadConfig: LoadConfiguration =
            LoadConfiguration.Builder(placementId)
                .withAdMarkup(adm)
                .withMediationInfo(mediationInfo())
                .build()

        RewardedAd.load(loadConfig, object : LoadListener<RewardedAd> {
            // Success needs both a non-null ad and a null error; a mixed result is treated as a
            // failure.
            override fun onAdLoaded(unityAd: RewardedAd?, error: UnityAdsError?) {
                if (unityAd != null && error == null) {
                    logger.d("Rewarded ad loaded for Unity Ads placement: $placementId")
                    rewardedAd = unityAd
                    // After expiry, show reports ADAPTER_AD_NOT_READY until load runs again.
                    rewardedAd?.setOnAdExpired {
                        logger.d("Rewarded ad expired for Unity Ads placement: $placementId")
                        rewardedAd = null
                    }
                    listener?.onAdLoaded()
                } else {
                    logger.e("Rewarded ad failed to load for Unity Ads placement $placementId: ${error?.message}")
                    // If Unity gives no error object, a generic internal error is sent instead, so
                    // the listener always gets a cause.
                    listener?.onAdError(
                        error?.toCloudXError() ?: toCloudXError(
                            CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                            "[Unity Ads] Unknown load error"
                        )
                    )
                }
            }
        })
    }

    override fun show(params: CloudXAdapterShowParams) {
        // Reads the field once, so the expiry handler cannot null it between the check and the
        // show call.
        val ad = rewardedAd
        if (ad == null) {
            logger.w("Rewarded ad not ready to show")
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_AD_NOT_READY,
                    "Rewarded ad is not loaded or ready to play"
                )
            )
            return
        }
        logger.d("Showing rewarded ad")

        /* Default show configuration. */
        val showConfig: ShowConfiguration = ShowConfiguration.Builder().build()
        // Local to each show call and captured by the listener object, so one showing never
        // inherits another's reward. It starts false, so a show that ends without onRewarded
        // grants nothing.
        var rewarded = false
        ad.show(params.activity, showConfig, object : RewardedShowListener {
            override fun onStarted(unityAd: RewardedAd) {
                logger.d("Rewarded ad shown")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onClicked(unityAd: RewardedAd) {
                logger.d("Rewarded ad clicked")
                listener?.onAdClicked()
            }

            // Only sets the flag; the reward is delivered later, in onCompleted.
            override fun onRewarded(unityAd: RewardedAd) {
                logger.d("Rewarded ad user earned reward")
                rewarded = true
            }

            // Order matters: onUserRewarded, when earned, is sent before onAdHidden, whatever the
            // finish state.
            override fun onCompleted(unityAd: RewardedAd, state: ShowFinishState) {
                logger.d("Rewarded ad completed, state: $state, rewarded: $rewarded")
                if (rewarded) {
                    listener?.onUserRewarded(reward)
                }
                listener?.onAdHidden()
            }

            // A failed show reports only an error, with no hide or reward.
            override fun onFailed(unityAd: RewardedAd, error: UnityAdsError) {
                logger.e("Rewarded ad failed to show: ${error.message}")
                listener?.onAdError(
                    error.toCloudXError()
                )
            }
        })
    }

    override fun isAdReady(): Boolean {
        return rewardedAd != null
    }

    /**
     * Drops the ad and the listener without touching the Unity object; a show still in progress
     * then reports nothing.
     */
    override fun destroy() {
        logger.d("Destroying rewarded ad")
        rewardedAd = null
        listener = null
    }
}
