/*
 * Loads one Mintegral banner from a bid token and passes its callbacks on to the CloudX ad view
 * listener. load checks SDK readiness, then the placement ID, the ad unit ID and adm, in that
 * order; the first failure is reported through onAdError and ends the call. Only then does it
 * build an MBBannerView, store it in bannerView, configure it and call loadFromBid. The inner
 * listener reads the shared bannerView and listener fields, so once destroy has cleared both,
 * later callbacks report nothing.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

class MintegralAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger
) : CloudXAdViewAdapter() {

    /**
     * Set only by load and cleared by destroy; the inner listener reads it to hand the view and
     * its creative ID to onAdLoaded.
     */
    private var bannerView: MBBannerView? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Every check runs before a view is created, so a rejected load leaves bannerView null and
        // destroy has nothing to release.
        if (!isMintegralSdkInitialized()) {
            val msg = "Mintegral SDK not initialized"
            logger.e(msg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(msg))
            return
        }

        // Extract ad unit ID and placement ID from serverExtras
        val placementId = serverExtras.getMintegralPlacementId()
        val adUnitId = serverExtras.getMintegralAdUnitId()

        // Missing and "" are treated alike; because placement is checked first, a request missing
        // both IDs reports only the placement error.
        if (placementId.isNullOrEmpty()) {
            val msg = "Mintegral placement ID is null or empty"
            logger.e(msg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        if (adUnitId.isNullOrEmpty()) {
            val msg = "Mintegral ad unit ID is null or empty"
            logger.e(msg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        // adm cannot be null here, but an empty token gets the same server-extras error code as
        // the missing IDs.
        if (adm.isEmpty()) {
            val msg = "Mintegral bid token (adm) is empty"
            logger.e(msg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(msg))
            return
        }

        logger.d("Loading banner ad for Mintegral placement: $placementId, adUnit: $adUnitId")

        // Create proper BannerSize instance based on adViewSize (Mintegral size type codes)
        val bannerSize = when (adViewSize) {
            // The when compares against the two constants: standard gets code 4 and MREC gets code
            // 2, each with its own w and h, and any other size falls through to code 5.
            CloudXAdViewSize.standard -> {
                BannerSize(4, adViewSize.w, adViewSize.h)
            }

            CloudXAdViewSize.MREC -> {
                BannerSize(2, adViewSize.w, adViewSize.h)
            }

            else -> {
                BannerSize(5, adViewSize.w, adViewSize.h)
            }
        }

        // Create and configure banner view
        val bannerView = MBBannerView(context)
        // Stored before loadFromBid so the listener can find the view when onLoadSuccessed fires.
        this.bannerView = bannerView
        bannerView.apply {
            init(bannerSize, placementId, adUnitId)

            // Set refresh time to 0 to disable auto-refresh
            setRefreshTime(0)

            // Set to not allow close button
            setAllowShowCloseBtn(false)

            // Set banner ad listener
            setBannerAdListener(MintegralBannerAdListener(placementId))

            // Load the ad using bid response
            logger.d("Starting to load banner ad from bid for Mintegral placement: $placementId")
            loadFromBid(adm)
        }
    }

    /**
     * Can be called without a prior load, since both bannerView and listener are used through
     * null-safe calls.
     */
    override fun destroy() {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Destroying banner ad for Mintegral placement: $placementId")

        bannerView?.release()
        bannerView = null
        listener = null
    }

    /**
     * Inner so it always sees the adapter's current bannerView and listener; placementId is kept
     * only for log messages.
     */
    private inner class MintegralBannerAdListener(private val placementId: String) :
        BannerAdListener {

        override fun onLoadSuccessed(ids: MBridgeIds?) {
            // Get creative ID from banner view
            val creativeId = bannerView?.creativeIdWithUnitId
            logger.d("Banner ad loaded for Mintegral placement: $placementId, creativeId: $creativeId")

            // Call onAdLoaded with the banner view when ad is successfully loaded
            bannerView?.let { view ->
                listener?.onAdLoaded(
                    adView = view,
                    extras = mintegralCreativeIdExtras(creativeId)
                )
            }
        }

        override fun onLoadFailed(ids: MBridgeIds?, errorMessage: String?) {
            logger.e("Banner ad failed to load for Mintegral placement $placementId: $errorMessage")
            listener?.onAdError(error = errorMessage.toMintegralError())
        }

        override fun onLogImpression(ids: MBridgeIds?) {
            logger.d("Banner ad impression for Mintegral placement: $placementId")
            // One SDK impression is reported as two events, displayed first and then impression.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onClick(ids: MBridgeIds?) {
            logger.d("Banner ad clicked for Mintegral placement: $placementId")
            // Report click event
            listener?.onAdClicked()
        }

        /**
         * This and the two fullscreen callbacks are only logged and are not passed on to the
         * listener.
         */
        override fun onLeaveApp(ids: MBridgeIds?) {
            logger.d("Banner ad left application for Mintegral placement: $placementId")
        }

        override fun showFullScreen(ids: MBridgeIds?) {
            logger.d("Banner ad expanded to fullscreen for Mintegral placement: $placementId")
        }

        override fun closeFullScreen(ids: MBridgeIds?) {
            logger.d("Banner ad closed fullscreen for Mintegral placement: $placementId")
        }

        override fun onCloseBanner(ids: MBridgeIds?) {
            logger.d("Banner ad close button clicked for Mintegral placement: $placementId")
            // Ad is hidden
            listener?.onAdHidden()
        }
    }
}
