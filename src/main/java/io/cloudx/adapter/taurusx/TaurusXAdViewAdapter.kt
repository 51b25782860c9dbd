/*
 * Loads one TaurusX banner or MREC from CloudX bid markup and forwards its events to the CloudX
 * ad-view listener. load checks SDK state and the placement ID, then builds a TaurusXBannerAds
 * with a listener and loads it from the bid. That listener reports either the ad view or an error.
 * destroy releases the banner and drops the listener, so any events that arrive afterwards are
 * ignored.
 */
package io.cloudx.adapter.taurusx

import android.content.Context
import android.os.Bundle
import android.view.View
import com.taurusx.tax.api.OnTaurusXBannerListener
import com.taurusx.tax.api.TaurusXAdError
import com.taurusx.tax.api.TaurusXAds
import com.taurusx.tax.api.TaurusXBannerAds
import com.taurusx.tax.core.AdSize
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

class TaurusXAdViewAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXAdViewAdapter() {

    /**
     * Set by load and cleared by destroy, so it is null before load and after destroy.
     */
    private var bannerAd: TaurusXBannerAds? = null

    override fun load(params: CloudXAdapterLoadParams) {
        if (!TaurusXAds.isInitialized()) {
            val errorMsg = "TaurusX SDK not initialized"
            logger.e(errorMsg)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    errorMsg
                )
            )
            return
        }

        val placementId = serverExtras.getTaurusXPlacementId()
        if (placementId.isNullOrEmpty()) {
            val errorMsg = "TaurusX placement ID is null or empty"
            logger.e(errorMsg)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    errorMsg
                )
            )
            return
        }

        bannerAd = TaurusXBannerAds(context).apply {
            setChannel(TaurusXChannel)
            setAutoRefresh(false)
            setAdUnitId(placementId)
            // Only MREC maps to 300x250, and every other CloudX size falls back to 320x50.
            setAdSize(if (adViewSize == CloudXAdViewSize.MREC) AdSize.Banner_300_250 else AdSize.Banner_320_50)
            // The instance is passed as this because the bannerAd property is not yet assigned
            // while apply runs, so reading the property here would give null.
            setListener(createListener(placementId, bannerAd = this))
        }

        logger.d("Loading TaurusX banner from bid for placement: $placementId")
        // The adm string is the bid markup handed over by the factory, and the load result comes
        // back only through the listener set above.
        bannerAd?.loadBannerFromBid(adm)
    }

    override fun destroy() {
        val placementId = serverExtras.getTaurusXPlacementId()
        logger.d("Destroying TaurusX banner for placement: $placementId")
        bannerAd?.destroy()
        bannerAd = null
        // Clearing the listener turns every later listener?. call in the callbacks into a no-op.
        listener = null
    }

    private fun createListener(
        placementId: String, bannerAd: TaurusXBannerAds
    ): OnTaurusXBannerListener {
        return object : OnTaurusXBannerListener {
            override fun onAdLoaded() {
                logger.d("TaurusX banner loaded for placement: $placementId")
                // A load that yields no view is reported as an invalid load state instead of
                // passing null to onAdLoaded.
                val view: View? = bannerAd.getAdView()
                if (view != null) {
                    listener?.onAdLoaded(view)
                } else {
                    val errorMsg = "TaurusX banner loaded but ad view is null"
                    logger.e(errorMsg)
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(
                            errorMsg
                        )
                    )
                }
            }

            /**
             * One shown event produces both a displayed and an impression callback, in that order.
             */
            override fun onAdShown() {
                logger.d("TaurusX banner shown for placement: $placementId")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                logger.d("TaurusX banner clicked for placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdClosed() {
                logger.d("TaurusX banner closed for placement: $placementId")
                listener?.onAdHidden()
            }

            override fun onAdFailedToLoad(error: TaurusXAdError?) {
                logger.e("TaurusX banner failed to load for placement $placementId: ${error?.message}")
                // toCloudXError is called on the nullable error itself, so it must accept a null
                // receiver.
                listener?.onAdError(error.toCloudXError())
            }
        }
    }
}
