package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * CloudX Interstitial Adapter for InMobi SDK integration.
 *
 * This adapter extends the CloudXInterstitialAdapter class and provides a bridge
 * between CloudX advertising SDK and the InMobi advertising platform for interstitial ads.
 * It uses InMobiInterstitial for loading and displaying interstitial ads.
 */
class InMobiInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String
) : CloudXInterstitialAdapter() {

    /**
     * InMobi Interstitial instance for loading and displaying ads.
     */
    private var interstitialAd: InMobiInterstitial? = null

    /**
     * Loads the interstitial ad with the specified parameters.
     *
     * Implementation steps:
     * 1. Extract InMobi placement ID from serverExtras
     * 2. Create InMobi Interstitial instance
     * 3. Load the interstitial ad
     *
     * @param params Load parameters for the interstitial
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // Check SDK is initialized
        if (!InMobiSdk.isSDKInitialized()) {
            // Without an initialized SDK no instance is created, so isAdReady stays as it was.
            val errorMessage = "InMobi SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage)
            )
            return
        }

        // Extract InMobi Placement ID
        val inMobiPlacementId = getInMobiPlacementId(serverExtras)

        // Zero and negative IDs are rejected the same way as a missing one, and load stops before
        // any InMobiInterstitial is created.
        if (inMobiPlacementId == null || inMobiPlacementId <= 0) {
            val errorMessage = "InMobi placement ID is null or invalid"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        // Each successful load builds a new InMobiInterstitial that replaces any earlier one, and
        // adm is handed to it as UTF-8 bytes.
        logger.d("Loading interstitial ad for InMobi placement: $inMobiPlacementId")
        
        // Create InMobi Interstitial instance
        interstitialAd = InMobiInterstitial(
            context,
            inMobiPlacementId,
            createAdListener(inMobiPlacementId)
        )

        // Set extras
        interstitialAd?.setExtras(getInMobiExtras(sdkVersion))

        // Load the interstitial
        interstitialAd?.load(adm.toByteArray())
    }

    /**
     * Shows the loaded interstitial ad.
     *
     * @param params Show parameters
     */
    override fun show(params: CloudXAdapterShowParams) {
        // The placement ID is read again only for logging and may be null here.
        val inMobiPlacementId = getInMobiPlacementId(serverExtras)
        logger.d("Attempting to show interstitial ad for InMobi placement: $inMobiPlacementId")

        // After destroy() or a load that returned early, interstitialAd is null or not ready, and
        // the caller gets ADAPTER_AD_NOT_READY instead of a show.
        if (interstitialAd?.isReady() == true) {
            logger.d("Showing interstitial ad for InMobi placement: $inMobiPlacementId")
            interstitialAd?.show()
        } else {
            logger.w("Interstitial ad not ready to show for InMobi placement: $inMobiPlacementId")
            
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial ad is not loaded or ready to play"
                )
            )
        }
    }

    /**
     * Returns true if the interstitial ad is ready to be shown.
     */
    override fun isAdReady(): Boolean =
        interstitialAd?.isReady() ?: false

    /**
     * Releases the ad reference and the listener.
     */
    override fun destroy() {
        val inMobiPlacementId = getInMobiPlacementId(serverExtras)
        logger.d("Destroying interstitial ad for InMobi placement: $inMobiPlacementId")
        // This only drops references and makes no call into InMobi.
        interstitialAd = null
        listener = null
    }

    /**
     * Creates an InterstitialAdEventListener to handle InMobi ad callbacks.
     */
    private fun createAdListener(
        inMobiPlacementId: Long
    ): InterstitialAdEventListener {
        // Callbacks read the listener field, so setting it to null in destroy() silences them.
        return object : InterstitialAdEventListener() {

            override fun onAdLoadSucceeded(
                ad: InMobiInterstitial, 
                info: AdMetaInfo
            ) {
                logger.d("Interstitial ad loaded successfully for InMobi placement: $inMobiPlacementId")
                listener?.onAdLoaded()
            }

            /**
             * Only logged; onAdLoaded is sent from onAdLoadSucceeded.
             */
            override fun onAdFetchSuccessful(
                ad: InMobiInterstitial, 
                info: AdMetaInfo
            ) {
                logger.d("Interstitial ad fetch successful for InMobi placement: $inMobiPlacementId")
            }

            /**
             * Only logged; the adapter listener hears of a failure only through onAdLoadFailed.
             */
            override fun onAdFetchFailed(
                ad: InMobiInterstitial, 
                status: InMobiAdRequestStatus
            ) {
                logger.e("Interstitial ad fetch failed for InMobi placement $inMobiPlacementId: ${status.message}")
            }

            override fun onAdLoadFailed(
                ad: InMobiInterstitial, 
                status: InMobiAdRequestStatus
            ) {
                logger.e("Interstitial ad failed to load for InMobi placement $inMobiPlacementId with error: ${status.message} (${status.statusCode})")
                listener?.onAdError(status.convertToCloudXError())
            }

            /**
             * Only logged; onAdDisplayed is forwarded from the onAdDisplayed callback.
             */
            override fun onAdWillDisplay(ad: InMobiInterstitial) {
                logger.d("Interstitial ad will display for InMobi placement: $inMobiPlacementId")
            }

            override fun onAdDisplayed(
                ad: InMobiInterstitial, 
                info: AdMetaInfo
            ) {
                logger.d("Interstitial ad displayed for InMobi placement: $inMobiPlacementId")
                listener?.onAdDisplayed()
            }

            /**
             * InMobi gives no status here, so a fixed ADAPTER_DISPLAY_FAILED error is sent.
             */
            override fun onAdDisplayFailed(ad: InMobiInterstitial) {
                logger.e("Interstitial ad failed to display for InMobi placement: $inMobiPlacementId")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
                        "Interstitial ad failed to display"
                    )
                )
            }

            override fun onAdImpression(ad: InMobiInterstitial) {
                logger.d("Interstitial ad impression logged for InMobi placement: $inMobiPlacementId")
                listener?.onAdImpression()
            }

            override fun onAdClicked(
                ad: InMobiInterstitial, 
                params: Map<Any, Any>?
            ) {
                logger.d("Interstitial ad clicked for InMobi placement: $inMobiPlacementId")
                listener?.onAdClicked()
            }

            /**
             * Only logged; nothing is forwarded for leaving the app.
             */
            override fun onUserLeftApplication(ad: InMobiInterstitial) {
                logger.d("Interstitial ad, user left application for InMobi placement: $inMobiPlacementId")
            }

            /**
             * Interstitials grant no reward, so rewards are only logged and may print as null.
             */
            override fun onRewardsUnlocked(
                ad: InMobiInterstitial, 
                rewards: Map<Any, Any>?
            ) {
                logger.w("Unexpected reward on interstitial ad (not supported): $rewards")
            }

            /**
             * Dismissal is reported as onAdHidden.
             */
            override fun onAdDismissed(ad: InMobiInterstitial) {
                logger.d("Interstitial ad dismissed for InMobi placement: $inMobiPlacementId")
                listener?.onAdHidden()
            }
        }
    }
}
