/*
 * Wraps one Vungle interstitial behind the CloudX adapter interface. load checks that the Vungle
 * SDK is initialized and that a placement ID can be read from the server extras, then builds an
 * InterstitialAd, attaches a callback object and loads it with the ad markup. That callback object
 * forwards Vungle events to the CloudX listener, converting load and play failures into CloudX
 * errors. show and isAdReady both ask the stored ad's canPlayAd, so they can succeed only after
 * load has created an ad. destroy detaches the callback object and drops the ad and listener
 * references.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle

import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

internal class VungleInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter {

    /**
     * Assigned only by load and cleared by destroy; while it is null, show reports not-ready and
     * isAdReady returns false.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun load(params: CloudXAdapterLoadParams) {

        // Check if Vungle SDK is initialized
        if (!VungleAds.isInitialized()) {
            val error = "Vungle SDK not initialized"
            logger.e(error)
            // Failures are reported through the listener instead of being thrown; no ad is created
            // and interstitialAd keeps whatever value it had before.
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(error))
            return
        }

        // Null and empty are rejected alike: if getVunglePlacementId yields "" or null, the
        // listener gets ADAPTER_INVALID_SERVER_EXTRAS and no Vungle ad object is built.
        val placementId = getVunglePlacementId(serverExtras).takeUnless { it.isNullOrEmpty() } ?: run {
            val error = "Vungle placement ID is null or empty"
            logger.e(error)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(error))
            return
        }

        logger.d("Loading interstitial ad for Vungle placement: $placementId")

        val ad = InterstitialAd(context, placementId, AdConfig())
        // Stored before loading so that isAdReady and show query this ad instance.
        interstitialAd = ad
        // Attached before load so no load callback is missed; the callback object captures the
        // listener as it is at this moment.
        ad.setAdListener(createAdListener(placementId, listener))
        ad.load(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {

        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Attempting to show interstitial ad for Vungle placement: $placementId")

        val ad = interstitialAd
        // A missing ad and an ad that cannot play take the same branch, both ending in
        // ADAPTER_AD_NOT_READY.
        if (ad?.canPlayAd() == true) {
            logger.d("Showing interstitial ad for Vungle placement: $placementId")
            ad.play(params.activity)
        } else {
            logger.w("Interstitial ad not ready to show for Vungle placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial ad is not loaded or ready to play"
                )
            )
        }
    }

    override fun isAdReady(): Boolean {
        return interstitialAd?.canPlayAd() == true
    }

    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying interstitial ad for Vungle placement: $placementId")

        // The callback object keeps its own reference to the CloudX listener, so clearing the
        // field alone would not stop forwarding; detaching it from the ad is what cuts that path.
        interstitialAd?.setAdListener(null)
        interstitialAd = null
        listener = null
    }

    /**
     * The placement ID is used only in log messages; the listener argument is captured once per
     * load.
     */
    private fun createAdListener(
        vunglePlacementId: String,
        listener: CloudXInterstitialAdapterListener?
    ) = object : InterstitialAdListener {

            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Interstitial ad loaded successfully for Vungle placement: $vunglePlacementId")
                listener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                logger.e("Interstitial ad failed to load for Vungle placement $vunglePlacementId with error: ${adError.errorMessage} (${adError.code})")
                listener?.onAdError(adError.convertToCloudXError())
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Interstitial ad started for Vungle placement: $vunglePlacementId")
                // No specific callback needed for CloudX
            }

            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Interstitial ad impression logged for Vungle placement: $vunglePlacementId")
                // One Vungle impression callback produces both CloudX events, display first, then
                // impression.
                listener?.onAdDisplayed() // Ad is visible to user
                listener?.onAdImpression()
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                logger.e("Interstitial ad failed to play for Vungle placement $vunglePlacementId with error: ${adError.errorMessage} (${adError.code})")
                // Play failures are marked as render errors, unlike load failures, so the
                // conversion can tell the two apart.
                listener?.onAdError(adError.convertToCloudXError(isRenderError = true))
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Interstitial ad clicked for Vungle placement: $vunglePlacementId")
                listener?.onAdClicked()
            }

            // Only logged; no CloudX event is sent for leaving the app.
            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Interstitial ad left application for Vungle placement: $vunglePlacementId")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Interstitial ad hidden for Vungle placement: $vunglePlacementId")
                // onAdEnd is the only place onAdHidden is sent from.
                listener?.onAdHidden()
            }
        }
}
