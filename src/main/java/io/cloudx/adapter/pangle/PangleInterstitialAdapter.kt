package io.cloudx.adapter.pangle

import android.os.Bundle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

/**
 * CloudX interstitial adapter implementation for Pangle (ByteDance) SDK.
 *
 * Provides full-screen advertisement display capabilities using Pangle's PAGInterstitialAd APIs.
 *
 * ## Features
 * - Full-screen interstitial ad loading and display
 * - Native CloudX error code mapping
 * - Thread requirements:
 *   - Loading: Background thread
 *   - Showing: Main thread
 * - ADM (Ad Markup) support for Programmatic Ads
 *
 * ## Placement ID
 * The Pangle placement ID is extracted from [serverExtras].
 *
 * @property adUnitId CloudX ad unit identifier
 * @property serverExtras Configuration data including Pangle placement ID
 * @property adm Ad Markup string
 * @property listener CloudX adapter listener for ad events
 * @property logger CloudX logger for debugging
 */
class PangleInterstitialAdapter(
    private val adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    @Volatile private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter() {

    /**
     * Written by the load callback and read by show and isAdReady on other threads. Non-null means
     * a loaded ad is held and ready to show.
     */
    @Volatile
    private var interstitialAd: PAGInterstitialAd? = null

    /**
     * Set first in destroy, so a load that completes afterwards cannot store an ad or call back.
     */
    @Volatile
    private var isDestroyed: Boolean = false

    override val loadThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    override val showThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.MAIN

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = serverExtras.getPanglePlacementId()

        // An empty ID is rejected like a missing one. The error goes to the listener and no Pangle
        // request is made.
        if (placementId.isNullOrEmpty()) {
            logger.e("Pangle placement ID is null or empty for ad unit: $adUnitId")
            val message = "Pangle placement ID is null or empty for ad unit: $adUnitId"

            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(description = message)
            )

            return
        }

        logger.d("Loading interstitial ad for Pangle placement: $placementId (adUnit: $adUnitId)")

        // Set mediation user data
        PAGConfig.setUserData(pangleMediationUserData())

        val request = PAGInterstitialRequest().apply {
          // The ad markup travels with the request for programmatic ads.
          adString = adm
        }

        PAGInterstitialAd.loadAd(placementId, request, createLoadListener(placementId))
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getPanglePlacementId()

        logger.d("Attempting to show interstitial ad for Pangle placement: $placementId")

        // Read the field once so a concurrent destroy cannot clear it between the null check and
        // the show call.
        val ad = interstitialAd
        if (ad == null) {
            logger.w("Interstitial ad not ready to show for Pangle placement: $placementId")

            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    description = "Interstitial ad is not loaded or ready to play"
                )
            )

            return
        }

        // Register interaction listener
        ad.adInteractionListener = createInteractionListener(placementId)

        logger.d("Showing interstitial ad for Pangle placement: $placementId")
        ad.show(params.activity)
    }

    override fun isAdReady(): Boolean = interstitialAd != null

    override fun destroy() {
        logger.d("Destroying interstitial ad")
        // Raised before the state is cleared, so an in-flight onAdLoaded sees it and returns.
        isDestroyed = true
        interstitialAd?.adInteractionListener = null
        interstitialAd = null
        listener = null
    }

    /**
     * Creates a load listener for handling interstitial ad load callbacks.
     */
    private fun createLoadListener(placementId: String): PAGInterstitialAdLoadListener {
        return object : PAGInterstitialAdLoadListener {
            override fun onAdLoaded(ad: PAGInterstitialAd?) {
                // Ignore loads that complete after the adapter was destroyed
                if (isDestroyed) {
                    return
                }

                // A successful callback with no ad object is reported as no fill.
                if (ad == null) {
                    logger.e("Interstitial ad loaded but ad object is null for placement: $placementId")
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                            description = "Pangle returned null interstitial ad"
                        )
                    )
                    return
                }

                logger.d("Interstitial ad loaded for Pangle placement: $placementId")
                interstitialAd = ad
                listener?.onAdLoaded()
            }

            override fun onError(code: Int, message: String?) {
                logger.e("Interstitial ad failed to load for Pangle placement $placementId: code=$code, message=$message")
                // This path does not check isDestroyed. After destroy the listener is null, so the
                // error is dropped.
                listener?.onAdError(code.toPangleCloudXError(message))
            }
        }
    }

    /**
     * Creates an interaction listener for handling interstitial ad lifecycle events.
     */
    private fun createInteractionListener(placementId: String?): PAGInterstitialAdInteractionListener {
        return object : PAGInterstitialAdInteractionListener {
            override fun onAdShowed() {
                logger.d("Interstitial ad showed for Pangle placement: $placementId")
                // Display and impression are both reported from the single Pangle showed event,
                // display first.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                logger.d("Interstitial ad clicked for Pangle placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdDismissed() {
                logger.d("Interstitial ad hidden for Pangle placement: $placementId")
                listener?.onAdHidden()
            }
        }
    }
}
