/*
 * Adapts an Inneractive fullscreen ad spot to the CloudX interstitial adapter contract. load reads
 * a spot ID from serverExtras and builds a fullscreen unit controller with a video content
 * controller and an events listener. It then creates a spot whose request listener reports either
 * loaded or an error, and loads that spot from the ad markup. show and isAdReady both read the
 * stored spot's readiness, and show hands the activity to the spot's selected fullscreen
 * controller. destroy releases the spot and the listener.
 */
package io.cloudx.adapter.digitalturbine

import android.content.Context
import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

@VisibleForTesting
internal class DigitalTurbineInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter() {

    /**
     * Null before the first successful setup and after destroy; in that state isAdReady returns
     * false and show reports not ready.
     */
    private var interstitialSpot: InneractiveAdSpot? = null

    override fun load(params: CloudXAdapterLoadParams) {

        val spotId = getDigitalTurbineSpotId(serverExtras)

        // Both null and "" stop the load before any SDK object is created, and any spot from an
        // earlier load is left in place.
        if (spotId.isNullOrEmpty()) {
            val errorMessage = "Digital Turbine spot ID is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        applyDigitalTurbineMuteState(serverExtras, logger)
        logger.d("Loading interstitial for Digital Turbine spot: $spotId")

        // Create a new interstitial spot
        val videoContentController = InneractiveFullscreenVideoContentController()
        val unitController = InneractiveFullscreenUnitController().apply {
            addContentController(videoContentController)
            // The events listener captures spotId only for its log messages.
            setEventsListener(createEventsListener(spotId))
        }

        val newInterstitialSpot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(unitController)
            // This listener is the only source of onAdLoaded and of load errors for this spot.
            setRequestListener(object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
                    logger.d("Interstitial loaded for Digital Turbine spot: $spotId")
                    listener?.onAdLoaded()
                }

                override fun onInneractiveFailedAdRequest(
                    spot: InneractiveAdSpot,
                    errorCode: InneractiveErrorCode?
                ) {
                    logger.e("Interstitial failed to load for spot $spotId with error: $errorCode")
                    // A null errorCode is passed to toCloudXError as is.
                    listener?.onAdError(errorCode.toCloudXError())
                }
            })
        }

        // The spot is stored before loadAd so that isAdReady, show and destroy can reach it while
        // the request is still in flight. A spot from an earlier load is destroyed first.
        interstitialSpot?.destroy()
        interstitialSpot = newInterstitialSpot
        // Load the ad using the ad_markup (ADM)
        newInterstitialSpot.loadAd(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {

        val spotId = getDigitalTurbineSpotId(serverExtras)
        logger.d("Attempting to show interstitial for Digital Turbine spot: $spotId")

        val spot = interstitialSpot

        // A spot that exists but is still loading, or has failed, takes the same not-ready path as
        // a missing spot.
        if (spot == null || !spot.isReady) {
            logger.w("Interstitial not ready to show for spot: $spotId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial is not ready"
                )
            )
            return
        }

        // If the selected controller is absent or of another type, the safe cast yields null, and
        // the code reports an internal error instead of throwing.
        val controller = spot.selectedUnitController as? InneractiveFullscreenUnitController

        if (controller == null) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "Missing fullscreen unit controller"
                )
            )
            return
        }

        controller.show(params.activity)
    }

    override fun isAdReady(): Boolean {
        // A missing spot counts as not ready.
        return interstitialSpot?.isReady ?: false
    }

    override fun destroy() {
        val spotId = getDigitalTurbineSpotId(serverExtras)
        logger.d("Destroying interstitial for Digital Turbine spot: $spotId")

        // Destroy the interstitial spot
        interstitialSpot?.destroy()
        interstitialSpot = null
        // Clearing the listener also silences any callbacks that are still pending from the
        // destroyed spot.
        listener = null
    }

    private fun createEventsListener(spotId: String?): InneractiveFullscreenAdEventsListenerWithImpressionData {
        return object : InneractiveFullscreenAdEventsListenerWithImpressionData {
            /**
             * Impressions are reported only from the overload with impression data below.
             */
            override fun onAdImpression(spot: InneractiveAdSpot) {
                // No-op
            }

            override fun onAdImpression(spot: InneractiveAdSpot, impressionData: ImpressionData?) {
                logger.d("Interstitial shown for Digital Turbine spot: $spotId")
                // The extra bundle is null unless a creative ID is present. For example,
                // creativeId "abc" gives a bundle with creative_id = "abc", while a null
                // impressionData gives null.
                val extra = impressionData?.creativeId?.let { creativeId ->
                    Bundle().apply { putString("creative_id", creativeId) }
                }
                // The same bundle goes to both calls, so display and impression are signalled
                // together from a single SDK event.
                listener?.onAdDisplayed(extra)
                listener?.onAdImpression(extra)
            }

            override fun onAdClicked(spot: InneractiveAdSpot) {
                logger.d("Interstitial clicked for Digital Turbine spot: $spotId")
                listener?.onAdClicked()
            }

            override fun onAdDismissed(spot: InneractiveAdSpot) {
                logger.d("Interstitial dismissed for Digital Turbine spot: $spotId")
                listener?.onAdHidden()
            }

            override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot) {
                // No-op
            }

            override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot) {
                // No-op
            }

            /**
             * After a display error, the code reports the error and then onAdHidden, so the host
             * sees the ad as closed rather than stuck open.
             */
            override fun onAdEnteredErrorState(
                spot: InneractiveAdSpot,
                error: InneractiveUnitController.AdDisplayError?
            ) {
                logger.e("Interstitial display error for spot $spotId: $error")
                val errorMessage = "Interstitial display error: $error"
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(errorMessage)
                )
                listener?.onAdHidden()
            }
        }
    }
}
