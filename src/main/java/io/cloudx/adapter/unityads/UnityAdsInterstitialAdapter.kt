/*
 * Loads and shows one Unity Ads interstitial for the CloudX SDK and reports each outcome to the
 * CloudX listener. load checks that Unity Ads is initialized and that the server extras give a
 * placement ID, then loads the bid's ad markup. A successful load stores the ad in interstitialAd,
 * and show, isAdReady and destroy all read that field. The field is cleared when Unity reports the
 * ad expired or when destroy runs, so show works only after a successful load and otherwise
 * reports ADAPTER_AD_NOT_READY.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle

import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.InterstitialShowListener
import com.unity3d.ads.LoadConfiguration
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.ShowConfiguration
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * listener is a var so destroy can drop it; every callback uses a safe call, so events that arrive
 * after destroy go nowhere.
 */
internal class UnityAdsInterstitialAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String
) : CloudXInterstitialAdapter() {

    private fun mediationInfo() = MediationInfo(
        /* mediationName = */ "cloudx",
        /* mediationVersion = */ sdkVersion,
        /* adapterVersion = */ AdapterVersion
    )

    /**
     * Null until a load succeeds, and null again after expiry or destroy; isAdReady simply mirrors
     * it.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Failures are reported through the listener, never thrown, and load returns before the
        // server extras are read.
        if (!UnityAds.isInitialized()) {
            val errorMsg = "Unity Ads SDK not initialized"
            logger.e(errorMsg)
            listener?.onAdError(
                toCloudXError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, errorMsg)
            )
            return
        }
        val placementId = getUnityAdsPlacementId(serverExtras)
        // A missing placement and an empty one are rejected the same way, before any request
        // reaches Unity.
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
        logger.d("Loading interstitial ad for Unity Ads placement: $placementId")

        /* Load configuration for the placement, carrying the bid's ad markup
        * and the mediation info. */
        val loadConfig: LoadConfiguration =
            LoadConfiguration.Builder(placementId)
                .withAdMarkup(adm)
                .withMediationInfo(mediationInfo())
                .build()

        // The result arrives asynchronously. It counts as success only when the ad is non-null and
        // the error is null; any other combination takes the error branch.
        InterstitialAd.load(loadConfig, object : LoadListener<InterstitialAd> {
            override fun onAdLoaded(unityAd: InterstitialAd?, error: UnityAdsError?) {
                if (unityAd != null && error == null) {
                    logger.d("Interstitial ad loaded for Unity Ads placement: $placementId")
                    interstitialAd = unityAd
                    // Clearing the field on expiry makes isAdReady return false, so a later show
                    // reports not ready and does not touch a stale ad.
                    interstitialAd?.setOnAdExpired {
                        logger.d("Interstitial ad expired for Unity Ads placement: $placementId")
                        interstitialAd = null
                    }
                    listener?.onAdLoaded()
                } else {
                    logger.e("Interstitial ad failed to load for Unity Ads placement $placementId: ${error?.message}")
                    // Unity may report a failure without an error object, for example a null ad
                    // with a null error; ADAPTER_INTERNAL_ERROR is used then.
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
        // The local copy keeps the null check and the show call on the same reference, even if the
        // expiry handler clears the field in between.
        val ad = interstitialAd
        if (ad == null) {
            logger.w("Interstitial ad not ready to show")
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_AD_NOT_READY,
                    "Interstitial ad is not loaded or ready to play"
                )
            )
            return
        }
        logger.d("Showing interstitial ad")

        /* Default show configuration. */
        val showConfig: ShowConfiguration = ShowConfiguration.Builder().build()
        // onStarted reports display and impression together, and onFailed reports an error rather
        // than a hide.
        ad.show(params.activity, showConfig, object : InterstitialShowListener {
            override fun onStarted(unityAd: InterstitialAd) {
                logger.d("Interstitial ad shown")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onClicked(unityAd: InterstitialAd) {
                logger.d("Interstitial ad clicked")
                listener?.onAdClicked()
            }

            // Every finish state leads to onAdHidden; the state is only logged.
            override fun onCompleted(unityAd: InterstitialAd, state: ShowFinishState) {

                logger.d("Interstitial ad hidden, state: $state")
                listener?.onAdHidden()
            }

            override fun onFailed(unityAd: InterstitialAd, error: UnityAdsError) {
                logger.e("Interstitial ad failed to show: ${error.message}")
                listener?.onAdError(
                    error.toCloudXError()
                )
            }
        })
    }

    override fun isAdReady(): Boolean {
        return interstitialAd != null
    }

    /**
     * Only drops the references and does not call anything on the Unity ad; once listener is null,
     * any later show events are ignored.
     */
    override fun destroy() {
        logger.d("Destroying interstitial ad")
        interstitialAd = null
        listener = null
    }
}
