/*
 * Renders a Verve banner from bid markup into a HyBidAdView and forwards HyBid's load, failure,
 * impression and click callbacks to the CloudX ad-view listener. load first checks SDK readiness
 * and non-blank markup before it creates the view. destroy releases the view and drops the
 * listener, and callbacks that arrive after that reach no one.
 */
package io.cloudx.adapter.verve

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod
import net.pubnative.lite.sdk.views.HyBidAdView

class VerveAdViewAdapter(
    private val context: Context,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger
) : CloudXAdViewAdapter() {

    /**
     * load sets this view and destroy clears it, so the loaded callback can tell whether the view
     * has been destroyed.
     */
    private var adView: HyBidAdView? = null

    override fun load(params: CloudXAdapterLoadParams) {
        if (!Initializer.isInitialized()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("SDK is not initialized"))
            return
        }
        if (adm.isBlank()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError("Bid payload is empty"))
            return
        }

        // Any size other than MREC or an exact 300x250 is rendered as a 320x50 banner; for
        // example, 300x250 becomes a medium rectangle.
        val adView = HyBidAdView(context, adSizeFor(adViewSize)).also { this.adView = it }
        adView.setMediation(true)
        adView.setMediationVendor(MEDIATION_VENDOR)
        adView.setTrackingMethod(ImpressionTrackingMethod.AD_VIEWABLE)

        adView.renderAd(adm, object : HyBidAdView.Listener {
            override fun onAdLoaded() {
                // If destroy ran before loading finished, the view is gone and the listener is
                // never told the ad loaded.
                val view = this@VerveAdViewAdapter.adView ?: return
                logger.d("Banner ad loaded")
                listener?.onAdLoaded(view)
            }

            override fun onAdLoadFailed(error: Throwable) {
                logger.e("Banner ad failed to load: ${error.message}")
                listener?.onAdError(error.toVerveCloudXError())
            }

            override fun onAdImpression() {
                // HyBid's single impression event is reported to the listener as both displayed
                // and impression, in that order.
                logger.d("Banner ad impression")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClick() {
                logger.d("Banner ad clicked")
                listener?.onAdClicked()
            }
        })
    }

    override fun destroy() {
        adView?.destroy()
        adView = null
        listener = null
    }
}
