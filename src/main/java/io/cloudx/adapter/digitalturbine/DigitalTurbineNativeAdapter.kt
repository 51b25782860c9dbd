/*
 * Loads a Digital Turbine native ad for the spot ID in the server extras and reports the result to
 * a CloudX listener. load builds a unit controller whose events listener forwards impressions and
 * clicks. It then adds the controller to a new spot whose request listener wraps it in
 * DigitalTurbineCloudXNativeAd on success, and loads the spot with the adm. The adapter holds at
 * most one spot; destroy releases it and drops the listener.
 */
package io.cloudx.adapter.digitalturbine

import android.content.Context
import android.os.Bundle

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveNativeAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveNativeUnitController

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

internal class DigitalTurbineNativeAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger
) : CloudXNativeAdAdapter() {

    private var nativeSpot: InneractiveAdSpot? = null

    override fun load(params: CloudXAdapterLoadParams) {
        val spotId = serverExtras.getDigitalTurbineSpotId()
        // As for the fullscreen ads, a missing spot ID ends the load before any spot is created.
        if (spotId.isNullOrEmpty()) {
            val errorMessage = "Digital Turbine spot ID is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage))
            return
        }
        logger.d("Loading native ad for Digital Turbine spot: $spotId")

        val unitController = InneractiveNativeUnitController().apply {
            setEventsListener(object : InneractiveNativeAdEventsListener {
                override fun onAdImpression(spot: InneractiveAdSpot, impressionData: ImpressionData?) {
                    logger.d("Native ad impression for Digital Turbine spot: $spotId")
                    // The creative ID, when present, travels in a Bundle under "creative_id";
                    // without impression data or an ID the impression carries null.
                    listener?.onAdImpression(impressionData?.creativeId?.let { creativeId ->
                        Bundle().apply { putString("creative_id", creativeId) }
                    })
                }

                override fun onAdClicked(spot: InneractiveAdSpot) {
                    logger.d("Native ad clicked for Digital Turbine spot: $spotId")
                    listener?.onAdClicked()
                }
            })
        }

        val spot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(unitController)
            setRequestListener(object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
                    logger.d("Native ad loaded for Digital Turbine spot: $spotId")
                    // The wrapped controller is the same one that carries the events listener, so
                    // views the host registers through the ad report their clicks and impressions
                    // here.
                    listener?.onNativeAdLoaded(DigitalTurbineCloudXNativeAd(unitController, logger))
                }

                override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot, errorCode: InneractiveErrorCode?) {
                    logger.e("Native ad failed to load for spot $spotId with error: $errorCode")
                    listener?.onAdError(errorCode.toCloudXError())
                }
            })
        }

        // A repeated load destroys the previous spot before storing the new one, so only the
        // newest spot is kept and later released.
        nativeSpot?.destroy()
        nativeSpot = spot
        // Both listeners are in place before the request starts, so even a quick response is
        // delivered.
        spot.loadAd(adm)
    }

    override fun destroy() {
        // The spot ID is read from the extras again only for this log line.
        logger.d("Destroying native ad for Digital Turbine spot: ${serverExtras.getDigitalTurbineSpotId()}")
        nativeSpot?.destroy()
        nativeSpot = null
        // With the listener cleared, late SDK callbacks reach no one.
        listener = null
    }
}
