/*
 * Bridges a bid-based Mintegral interstitial into the CloudX interstitial adapter contract. load
 * first checks SDK initialization, then the placement and ad unit IDs from the server extras, then
 * the bid markup. It then builds a handler through the injectable factory, attaches a fresh inner
 * listener and loads from the bid. The inner listener turns Mintegral callbacks into CloudX
 * listener events. show and isAdReady depend on the handler from the latest load, and destroy
 * detaches that handler and drops it along with the listener.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

/**
 * The createAdHandler factory builds the handler on the application context by default, not on the
 * context passed in, and a different factory can be supplied in its place.
 */
internal class MintegralInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
    private val createAdHandler: (Context, String, String) -> MBBidNewInterstitialHandler = { ctx, placementId, unitId ->
        MBBidNewInterstitialHandler(ctx.applicationContext, placementId, unitId)
    }
) : CloudXInterstitialAdapter() {

    // Only load sets this and only destroy clears it. Null means no load has run since creation or
    // the last destroy, so show reports not-ready and isAdReady returns false.
    private var adHandler: MBBidNewInterstitialHandler? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Validate SDK initialization
        if (!isMintegralSdkInitialized()) {
            val errorMsg = "Mintegral SDK not initialized"
            logger.e(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMsg))
            return
        }

        // Extract and validate placement ID/AdUnit ID/Token
        val placementId = serverExtras.getMintegralPlacementId()
        val adUnitId = serverExtras.getMintegralAdUnitId()

        // Checks run in order and stop at the first failure, so an empty placement ID is the one
        // reported even when the ad unit ID and adm are empty too.
        when {
            placementId.isNullOrEmpty() -> {
                val errorMsg = "Mintegral placement ID is null or empty"
                logger.e(errorMsg)
                listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg))
                return
            }
            adUnitId.isNullOrEmpty() -> {
                val errorMsg = "Mintegral ad unit ID is null or empty"
                logger.e(errorMsg)
                listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg))
                return
            }
            adm.isEmpty() -> {
                val errorMsg = "Mintegral bid token (adm) is empty"
                logger.e(errorMsg)
                listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMsg))
                return
            }
        }

        logger.d("Loading interstitial ad for Mintegral placement: $placementId, adUnit: $adUnitId")

        // Create and configure ad handler
        val handler = createAdHandler(context, placementId, adUnitId)
        // The previous handler loses its listener before being replaced, so callbacks from an
        // earlier load can no longer reach the CloudX listener.
        adHandler?.setInterstitialVideoListener(null)
        adHandler = handler

        val mintegralListener = MintegralInterstitialListener(placementId)
        handler.setInterstitialVideoListener(mintegralListener)

        logger.d("Starting to load interstitial ad from bid for Mintegral placement: $placementId")
        handler.loadFromBid(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Attempting to show interstitial ad for Mintegral placement: $placementId")

        val handler = adHandler
        if (handler == null) {
            val errorMsg = "Interstitial ad handler is null"
            logger.w(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(errorMsg))
            return
        }

        // A handler exists as soon as load runs, before any ad has arrived, so its own readiness
        // flag is checked as well.
        if (!handler.isBidReady) {
            val errorMsg = "Interstitial ad is not ready to show (isBidReady=false)"
            logger.w(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(errorMsg))
            return
        }

        logger.d("Showing interstitial ad for Mintegral placement: $placementId")
        handler.showFromBid(params.activity)
    }

    override fun isAdReady(): Boolean {
        return adHandler?.isBidReady ?: false
    }

    // Clearing listener silences every callback of the inner listener, because that listener reads
    // it anew on each event.
    override fun destroy() {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Destroying interstitial ad for Mintegral placement: $placementId")
        adHandler?.setInterstitialVideoListener(null)
        adHandler = null
        listener = null
    }

    // Being inner, it reads adHandler and listener on each callback instead of capturing them, so
    // a destroy or a later load takes effect on events still arriving.
    private inner class MintegralInterstitialListener(private val placementId: String) : NewInterstitialListener {

        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
            logger.d("Interstitial campaign loaded for Mintegral placement: $placementId")
        }

        /**
         * Success is reported here rather than in onLoadCampaignSuccess, so onAdLoaded waits for
         * the resources. The creative ID comes from whichever handler is current and may be null.
         */
        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            // Resources are ready: report the load along with the creative id
            val creativeId = adHandler?.getCreativeIdWithUnitId()
            logger.d("Interstitial ad resources loaded for Mintegral placement: $placementId, creativeId: $creativeId")
            listener?.onAdLoaded(mintegralCreativeIdExtras(creativeId))
        }

        override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
            logger.e("Interstitial ad failed to load for Mintegral placement $placementId: $message")
            // The raw message, possibly null, is turned into a CloudX error by toMintegralError.
            listener?.onAdError(message.toMintegralError())
        }

        override fun onAdShow(ids: MBridgeIds?) {
            logger.d("Interstitial ad displayed for Mintegral placement: $placementId")
            listener?.onAdDisplayed()
            // One Mintegral show event yields both a displayed and an impression event, with
            // displayed first.
            listener?.onAdImpression()
        }

        override fun onShowFail(ids: MBridgeIds?, message: String?) {
            logger.e("Interstitial ad failed to show for Mintegral placement $placementId: $message")
            // A null message falls back to a default, so null yields "[Mintegral] Ad display
            // failed".
            listener?.onAdError(CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError("[Mintegral] ${message ?: "Ad display failed"}"))
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            logger.d("Interstitial ad clicked for Mintegral placement: $placementId")
            listener?.onAdClicked()
        }

        /**
         * The reward info passed on close is ignored, and only onAdHidden is reported.
         */
        override fun onAdClose(ids: MBridgeIds?, rewardInfo: com.mbridge.msdk.out.RewardInfo?) {
            logger.d("Interstitial ad closed for Mintegral placement: $placementId")
            listener?.onAdHidden()
        }

        override fun onVideoComplete(ids: MBridgeIds?) {
            logger.d("Interstitial video complete for Mintegral placement: $placementId")
            // No reward callback for interstitial
        }

        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: com.mbridge.msdk.out.RewardInfo?) {
            logger.w("Unexpected reward on interstitial ad (not supported): $rewardInfo")
            // No reward callback for interstitial
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
            logger.d("Interstitial endcard displayed for Mintegral placement: $placementId")
            // No impression callback change for interstitial
        }
    }
}
