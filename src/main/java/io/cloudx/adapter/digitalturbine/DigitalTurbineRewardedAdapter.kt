/*
 * Adapts a Digital Turbine rewarded ad spot to the CloudX rewarded adapter contract. load reads
 * the spot ID from the server extras, nests a video content controller inside a fullscreen unit
 * controller, attaches that to a new spot and requests the ad with the adm markup. The SDK's
 * request, display and video callbacks are translated into calls on the CloudX listener. show
 * works only on the stored spot once it reports ready. Two atomic flags are shared by load, the
 * rewarded callback, dismissal and destroy, so the reward reaches the listener at most once per
 * load, on dismissal, and only after the SDK reports it earned.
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
import com.fyber.inneractive.sdk.external.VideoContentListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

@VisibleForTesting
internal class DigitalTurbineRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

    /**
     * Holds the spot from the latest load that got past the spot ID check. It is null before any
     * such load and after destroy, which is what isAdReady and show rely on.
     */
    private var rewardedSpot: InneractiveAdSpot? = null

    /**
     * Set only by the SDK's rewarded callback and read when the ad is dismissed.
     */
    @VisibleForTesting
    internal val rewardEarned = AtomicBoolean(false)

    /**
     * Guards onUserRewarded so it fires at most once between resets.
     */
    @VisibleForTesting
    internal val rewardForwarded = AtomicBoolean(false)

    override fun load(params: CloudXAdapterLoadParams) {
        val spotId = serverExtras.getDigitalTurbineSpotId()
        // A missing or empty spot ID ends the load with an invalid server extras error before
        // anything is built, so a spot from an earlier load is left in place.
        if (spotId.isNullOrEmpty()) {
            val message = "Digital Turbine spot ID is null or empty"
            logger.e(message)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message),
            )
            return
        }

        applyDigitalTurbineMuteState(serverExtras, logger)
        // Both flags are cleared so a reward earned during a previous load cannot be forwarded for
        // this one.
        rewardEarned.set(false)
        rewardForwarded.set(false)
        logger.d("Loading rewarded for Digital Turbine spot: $spotId")

        val videoContentController = InneractiveFullscreenVideoContentController().apply {
            setEventsListener(object : VideoContentListener {
                override fun onProgress(totalDurationMillis: Int, positionMillis: Int) = Unit

                override fun onCompleted() = Unit

                @Deprecated("Deprecated in Java")
                override fun onPlayerError() {
                    logger.e("Rewarded video player error for spot: $spotId")
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError("Rewarded video player error"),
                    )
                    listener?.onAdHidden()
                }
            })
        }

        val rewardedUnitController = InneractiveFullscreenUnitController().apply {
            addContentController(videoContentController)
            setEventsListener(createEventsListener(spotId))
            // Earning the reward only records it. Forwarding waits until dismissal so the listener
            // hears about it just before onAdHidden.
            setRewardedListener {
                logger.d("Rewarded earned for Digital Turbine spot: $spotId")
                rewardEarned.set(true)
            }
        }

        val spot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(rewardedUnitController)
            setRequestListener(object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
                    logger.d("Rewarded loaded for Digital Turbine spot: $spotId")
                    listener?.onAdLoaded()
                }

                override fun onInneractiveFailedAdRequest(
                    spot: InneractiveAdSpot,
                    errorCode: InneractiveErrorCode?,
                ) {
                    logger.e("Rewarded failed to load for spot $spotId with error: $errorCode")
                    // The SDK's error code is converted as is and can be null.
                    listener?.onAdError(errorCode.toCloudXError())
                }
            })
        }

        // The spot is stored before the request starts, so isAdReady, show and destroy can reach
        // it while the load is still in flight. A spot from an earlier load is destroyed first.
        rewardedSpot?.destroy()
        rewardedSpot = spot
        spot.loadAd(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val spotId = serverExtras.getDigitalTurbineSpotId()
        logger.d("Attempting to show rewarded for Digital Turbine spot: $spotId")

        // The property is read once so the readiness check and the show call below use the same
        // spot.
        val spot = rewardedSpot
        if (spot == null || !spot.isReady) {
            logger.w("Rewarded not ready to show for spot: $spotId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded is not ready"),
            )
            return
        }

        // If the selected unit controller is not a fullscreen one, an internal error is reported
        // and nothing is shown.
        val unitController = spot.selectedUnitController as? InneractiveFullscreenUnitController
        if (unitController == null) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Missing fullscreen unit controller"),
            )
            return
        }

        unitController.show(params.activity)
    }

    /**
     * False when no spot is stored or the stored spot has not finished loading.
     */
    override fun isAdReady(): Boolean = rewardedSpot?.isReady == true

    override fun destroy() {
        val spotId = serverExtras.getDigitalTurbineSpotId()
        logger.d("Destroying rewarded for Digital Turbine spot: $spotId")
        rewardedSpot?.destroy()
        rewardedSpot = null
        // Clearing the listener makes any SDK callbacks that arrive after destroy reach no one.
        listener = null
        rewardEarned.set(false)
        rewardForwarded.set(false)
    }

    private fun createEventsListener(spotId: String?): InneractiveFullscreenAdEventsListenerWithImpressionData =
        object : InneractiveFullscreenAdEventsListenerWithImpressionData {
            // The overload without impression data is ignored. The overload below drives both the
            // displayed and impression callbacks.
            override fun onAdImpression(spot: InneractiveAdSpot) = Unit

            override fun onAdImpression(spot: InneractiveAdSpot, impressionData: ImpressionData?) {
                logger.d("Rewarded shown for Digital Turbine spot: $spotId")
                // The bundle carries the creative ID under "creative_id". It is null when the
                // impression data or its creative ID is missing, and both callbacks get the same
                // bundle.
                val bundle = impressionData?.creativeId?.let { creativeId ->
                    Bundle().apply { putString("creative_id", creativeId) }
                }
                listener?.onAdDisplayed(bundle)
                listener?.onAdImpression(bundle)
            }

            override fun onAdClicked(spot: InneractiveAdSpot) {
                logger.d("Rewarded clicked for Digital Turbine spot: $spotId")
                listener?.onAdClicked()
            }

            override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot) = Unit

            override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot) = Unit

            override fun onAdEnteredErrorState(
                spot: InneractiveAdSpot,
                error: InneractiveUnitController.AdDisplayError?,
            ) {
                logger.e("Rewarded display error for spot $spotId: $error")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
                        "Rewarded display error: $error",
                    ),
                )
                // A display error is followed by hidden, the same as a player error, and skips the
                // reward.
                listener?.onAdHidden()
            }

            override fun onAdDismissed(spot: InneractiveAdSpot) {
                logger.d("Rewarded dismissed for Digital Turbine spot: $spotId")
                // The reward is forwarded at most once, and only if it was earned before dismissal.
                if (rewardEarned.get() && rewardForwarded.compareAndSet(false, true)) {
                    listener?.onUserRewarded(reward)
                }
                // Hidden is reported on every dismissal, whether or not a reward was sent.
                listener?.onAdHidden()
            }
        }
}
