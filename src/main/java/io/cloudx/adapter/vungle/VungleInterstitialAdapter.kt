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

/**
 * Vungle interstitial adapter implementation.
 *
 * This adapter provides a bridge between CloudX SDK and Vungle Ads SDK for interstitial advertisements.
 * It handles the complete lifecycle of interstitial ads including loading, displaying, and cleanup.
 *
 * **Configuration Requirements:**
 * - Vungle placement ID in serverExtras
 * - Vungle SDK must be initialized before adapter use
 */
internal class VungleInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
    /**
     * Ad format passed to Vungle via [InterstitialAd.setAdapterAdFormat].
     */
    private val adapterAdFormat: String = DEFAULT_ADAPTER_AD_FORMAT,
) : CloudXInterstitialAdapter() {

    private companion object {
        /**
         * Ad format used by a plain interstitial adapter instance.
         */
        const val DEFAULT_ADAPTER_AD_FORMAT = "CloudXInterstitialAdapter"
    }

    private var interstitialAd: InterstitialAd? = null

    /**
     * Loads an interstitial advertisement through the Vungle SDK.
     *
     * This method performs the following operations:
     * 1. Validates Vungle SDK initialization status
     * 2. Extracts placement configuration from server extras
     * 3. Creates and configures the Vungle InterstitialAd instance
     * 4. Sets up event listeners for ad lifecycle management
     * 5. Initiates ad loading through Vungle SDK
     *
     * **Prerequisites:**
     * - Vungle SDK must be initialized
     * - Valid placement ID must be provided in server extras
     * - Valid bid response (adm) must be available
     *
     * @param params Load parameters containing request context (currently unused for interstitials)
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // Initialization is checked first, so an uninitialized SDK is reported as
        // ADAPTER_NOT_INITIALIZED and no ad is created.
        if (!VungleAds.isInitialized()) {
            val errorMessage = "Vungle SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage))
            return
        }

        val vunglePlacementId = getVunglePlacementId(serverExtras)
        // Both null and empty stop the load with ADAPTER_INVALID_SERVER_EXTRAS before any Vungle
        // object exists.
        if (vunglePlacementId.isNullOrEmpty()) {
            val errorMessage = "Vungle placement ID is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage))
            return
        }

        logger.d("Loading interstitial ad for Vungle placement: $vunglePlacementId")

        // Each load creates a new ad and replaces the stored reference, so show and isAdReady only
        // use the latest one.
        val interstitialAd = InterstitialAd(context, vunglePlacementId, AdConfig())
        this.interstitialAd = interstitialAd
        // Listener and format are set before load(adm), so both are in place when load callbacks
        // arrive.
        interstitialAd.setAdListener(createAdListener(vunglePlacementId, listener))
        interstitialAd.setAdapterAdFormat(adapterAdFormat)
        interstitialAd.load(adm)
    }

    /**
     * Displays the loaded interstitial advertisement.
     *
     * This method attempts to show the interstitial ad to the user. If the ad is not ready
     * to play, it will trigger an error callback instead.
     *
     * @param params Show parameters containing display context (currently unused for interstitials)
     */
    override fun show(params: CloudXAdapterShowParams) {
        // The placement ID is used only for logging here and may be null.
        val vunglePlacementId = getVunglePlacementId(serverExtras)
        logger.d("Attempting to show interstitial ad for Vungle placement: $vunglePlacementId")

        val ad = interstitialAd
        // A null ad (never loaded or destroyed) and an ad that cannot play both give
        // ADAPTER_AD_NOT_READY.
        if (ad?.canPlayAd() == true) {
            logger.d("Showing interstitial ad for Vungle placement: $vunglePlacementId")
            // The application context is passed rather than the context given at construction.
            ad.play(context.applicationContext)
        } else {
            logger.w("Interstitial ad not ready to show for Vungle placement: $vunglePlacementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial ad is not loaded or ready to play")
            )
        }
    }

    /**
     * Indicates whether the loaded ad is ready to be displayed.
     *
     * @return true if the ad is loaded and ready to show, false otherwise
     */
    override fun isAdReady(): Boolean =
        interstitialAd?.canPlayAd() ?: false

    /**
     * Cleans up resources and destroys the interstitial advertisement.
     *
     * This method removes the ad listener and clears object references.
     */
    override fun destroy() {
        val vunglePlacementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying interstitial ad for Vungle placement: $vunglePlacementId")

        // Remove the listener to stop further callbacks.
        interstitialAd?.setAdListener(null)
        // After destroy, isAdReady is false and show reports not ready.
        interstitialAd = null
        // With the listener cleared, a later load or show reports its errors to no one.
        listener = null
    }

    /**
     * Creates a Vungle interstitial ad listener that bridges to the CloudX listener.
     * 
     * This listener handles all Vungle interstitial ad lifecycle events and callbacks,
     * converting them to the appropriate CloudX listener notifications.
     * 
     * @param vunglePlacementId The Vungle placement ID for logging purposes
     * @param listener The CloudX listener to notify of ad events
     * @return Configured Vungle interstitial ad listener
     */
    private fun createAdListener(
        vunglePlacementId: String,
        listener: CloudXInterstitialAdapterListener?
    ): InterstitialAdListener {
        // The listener passed in is the one current at load time, so clearing the field in destroy
        // does not change it; destroy detaches this object from the ad instead.
        return object : InterstitialAdListener {
            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Interstitial ad loaded successfully for Vungle placement: $vunglePlacementId")
                // Extras carry the creative ID built from the loaded ad.
                listener?.onAdLoaded(vungleCreativeIdExtras(baseAd))
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                logger.e("Interstitial ad failed to load for Vungle placement $vunglePlacementId with error: ${adError.errorMessage} (${adError.code})")
                listener?.onAdError(adError.convertToCloudXError())
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Interstitial ad started for Vungle placement: $vunglePlacementId")
            }

            /**
             * Vungle's impression event drives both displayed and impression, in that order;
             * onAdStart reports nothing to CloudX.
             */
            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Interstitial ad impression logged for Vungle placement: $vunglePlacementId")
                // Displayed is reported together with the impression.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                logger.e("Interstitial ad failed to play for Vungle placement $vunglePlacementId with error: ${adError.errorMessage} (${adError.code})")
                // true marks this as a play failure, unlike the load failure above,
                // which uses the default.
                listener?.onAdError(adError.convertToCloudXError(true))
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Interstitial ad clicked for Vungle placement: $vunglePlacementId")
                listener?.onAdClicked()
            }

            /**
             * Leaving the app is only logged; no CloudX event is raised.
             */
            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Interstitial ad left application for Vungle placement: $vunglePlacementId")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Interstitial ad hidden for Vungle placement: $vunglePlacementId")
                // Vungle's end of the ad is what CloudX treats as hidden.
                listener?.onAdHidden()
            }
        }
    }
}
