/*
 * Bridges a bid-based Mintegral rewarded video into the CloudX rewarded adapter contract. load
 * checks that the SDK is initialized, reads the placement and ad unit IDs from the server extras,
 * and checks the bid token. It then builds a handler through the injectable factory, attaches the
 * inner listener and loads from the bid; show and isAdReady later use that stored handler. The
 * inner listener turns Mintegral callbacks into CloudX listener events, reading the shared
 * adHandler and listener fields at callback time. destroy clears both fields, and show before a
 * successful load reports not-ready.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

/**
 * Rewarded ad adapter for Mintegral SDK.
 */
internal class MintegralRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
    private val createAdHandler: (context: Context, placementId: String, unitId: String) -> MBBidRewardVideoHandler = { ctx, placementId, unitId ->
        MBBidRewardVideoHandler(ctx.applicationContext, placementId, unitId)
    },
) : CloudXRewardedAdapter() {

    // Holds the handler from the latest load that passed validation; it is null before any such
    // load and after destroy.
    private var adHandler: MBBidRewardVideoHandler? = null

    // Checks run in this order: init, placement, unit, then adm. Each failure reports a single
    // onAdError and returns before any handler is created, so a handler from an earlier load stays
    // in place.
    override fun load(params: CloudXAdapterLoadParams) {
        if (!isMintegralSdkInitialized()) {
            val message = "Mintegral SDK not initialized"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(message))
            return
        }

        // Either value is null when its key is absent; the isNullOrEmpty checks below treat null
        // and "" the same.
        val placementId = serverExtras.getMintegralPlacementId()
        val adUnitId = serverExtras.getMintegralAdUnitId()

        if (placementId.isNullOrEmpty()) {
            val message = "Mintegral placement ID is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        if (adUnitId.isNullOrEmpty()) {
            val message = "Mintegral ad unit ID is null or empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        // Only an empty token is rejected here; a blank one such as " " passes through to
        // loadFromBid.
        if (adm.isEmpty()) {
            val message = "Mintegral bid token (adm) is empty"
            logger.e(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message))
            return
        }

        logger.d("Loading rewarded ad for Mintegral placement: $placementId, adUnit: $adUnitId")

        // The default factory builds the handler on the application context; another factory can
        // be injected through the constructor.
        val newHandler = createAdHandler(context, placementId, adUnitId)

        // Detach listener from previous handler before replacing
        adHandler?.setRewardVideoListener(null)
        adHandler = newHandler

        // The listener keeps placementId only for log text. It reads adHandler when each callback
        // fires, so it sees whichever handler is current at that moment.
        newHandler.setRewardVideoListener(MintegralRewardedVideoListener(placementId))

        logger.d("Starting to load rewarded ad from bid for Mintegral placement: $placementId")
        newHandler.loadFromBid(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        // Here placementId is used only for logging and may be null.
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Attempting to show rewarded ad for Mintegral placement: $placementId")

        // A local copy lets the null check smart-cast the mutable field for the calls below.
        val handler = adHandler
        if (handler == null) {
            val message = "Rewarded ad handler is null"
            logger.w(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(message))
            return
        }

        if (!handler.isBidReady()) {
            val message = "Rewarded ad is not ready to show (isBidReady=false)"
            logger.w(message)
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(message))
            return
        }

        logger.d("Showing rewarded ad for Mintegral placement: $placementId")
        handler.showFromBid(params.activity)
    }

    // Returns false when no load has created a handler, or after destroy.
    override fun isAdReady(): Boolean = adHandler?.isBidReady() ?: false

    // Detaching the listener stops Mintegral callbacks from reaching this adapter. Nulling
    // listener turns any remaining ?. calls into no-ops, so a later load would run with no one to
    // report to.
    override fun destroy() {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Destroying rewarded ad for Mintegral placement: $placementId")
        adHandler?.setRewardVideoListener(null)
        adHandler = null
        listener = null
    }

    private inner class MintegralRewardedVideoListener(
        private val placementId: String,
    ) : RewardVideoListener {

        /**
         * The campaign stage is only logged; onAdLoaded waits for the video load below.
         */
        override fun onLoadSuccess(ids: MBridgeIds?) {
            logger.d("Rewarded campaign loaded for Mintegral placement: $placementId")
        }

        override fun onVideoLoadSuccess(ids: MBridgeIds?) {
            // A null or blank creative ID produces null extras rather than an empty bundle.
            val creativeId = adHandler?.creativeIdWithUnitId
            logger.d("Rewarded video loaded for Mintegral placement: $placementId, creativeId: $creativeId")
            listener?.onAdLoaded(mintegralCreativeIdExtras(creativeId))
        }

        override fun onVideoLoadFail(ids: MBridgeIds?, msg: String?) {
            logger.e("Rewarded video failed to load for Mintegral placement $placementId: $msg")
            // The free-text msg is classified into a CloudX error code by toMintegralError.
            listener?.onAdError(msg.toMintegralError())
        }

        override fun onAdShow(ids: MBridgeIds?) {
            logger.d("Rewarded ad displayed for Mintegral placement: $placementId")
            // A single show callback reports both display and impression, with display first.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onShowFail(ids: MBridgeIds?, msg: String?) {
            logger.e("Rewarded ad failed to show for Mintegral placement $placementId: $msg")
            listener?.onAdError(CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError("[Mintegral] ${msg ?: "Ad display failed"}"))
        }

        override fun onVideoAdClicked(ids: MBridgeIds?) {
            logger.d("Rewarded ad clicked for Mintegral placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            // A null rewardInfo counts as an incomplete view. For example, a null rewardInfo with
            // the flag false grants no reward and only calls onAdHidden, while with the flag true
            // the reward is granted anyway.
            val rewardReceived = rewardInfo?.isCompleteView ?: false
            logger.d("Rewarded ad closed for Mintegral placement: $placementId, isCompleteView: $rewardReceived")

            if (rewardReceived || serverExtras.shouldAlwaysRewardUser()) {
                // The reward is always delivered before onAdHidden.
                listener?.onUserRewarded(reward)
            }

            listener?.onAdHidden()
        }

        override fun onVideoComplete(ids: MBridgeIds?) {
            logger.d("Rewarded video complete for Mintegral placement: $placementId")
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
            logger.d("Rewarded endcard displayed for Mintegral placement: $placementId")
        }
    }
}
