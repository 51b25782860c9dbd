/*
 * Loads a Vungle banner or MREC for one CloudX ad-view slot and turns Vungle banner callbacks into
 * CloudXAdViewAdapterListener calls. load first checks that Vungle is initialized and that a
 * placement ID is present; if either check fails, it reports an error and returns. It then builds
 * a VungleBannerView sized from adViewSize, attaches a callback listener and loads it with adm.
 * The banner view is shared by load, the callbacks and destroy. destroy detaches the Vungle
 * listener, finishes the ad, and clears both the view and the CloudX listener.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

class VungleAdViewAdapter(
	private val context: Context,
	private val serverExtras: Bundle,
	private val adm: String,
	private val adViewSize: CloudXAdViewSize,
	private var listener: CloudXAdViewAdapterListener?,
	private val logger: CloudXLogger,
) : CloudXAdViewAdapter {

	/**
	 * load sets this and destroy clears it. onAdLoaded reads it when the callback fires and
	 * reports an invalid-load-state error if it is null.
	 */
	private var bannerView: VungleBannerView? = null

	override fun load(params: CloudXAdapterLoadParams) {
		if (!VungleAds.isInitialized()) {
			val errorMessage = "Vungle SDK not initialized"
			logger.e(errorMessage)
			listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage))
			return
		}

		val placementId = getVunglePlacementId(serverExtras)
		if (placementId.isNullOrEmpty()) {
			val errorMessage = "Vungle placement ID is null or empty"
			logger.e(errorMessage)
			listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage))
			return
		}

		logger.d("Loading banner ad for Vungle placement: $placementId")

		// Convert CloudX AdViewSize to VungleAdSize
		val vungleAdSize = when (adViewSize) {
			// Any size other than standard or MREC falls back to the standard banner size.
			CloudXAdViewSize.standard -> VungleAdSize.BANNER
			CloudXAdViewSize.MREC -> VungleAdSize.MREC
			else -> VungleAdSize.BANNER
		}

		bannerView = VungleBannerView(context, placementId, vungleAdSize).apply {
			adListener = createAdListener(placementId, listener)
		}

		logger.d("Starting to load banner ad for Vungle placement: $placementId")
		// The non-null assertion relies on the assignment just above.
		bannerView!!.load(adm)
	}

	override fun destroy() {
		// The placement ID is read again only for logging, so it may be null here.
		val placementId = getVunglePlacementId(serverExtras)
		logger.d("Destroying banner ad for Vungle placement: $placementId")
		bannerView?.apply {
			adListener = null
			finishAd()
		}
		bannerView = null
		listener = null
	}

	/**
	 * Callbacks use the listener argument captured here rather than the field. They read
	 * bannerView at the moment each callback fires.
	 */
	private fun createAdListener(
		placementId: String,
		listener: CloudXAdViewAdapterListener?
	): BannerAdListener = object : BannerAdListener {

		override fun onAdLoaded(baseAd: BaseAd) {
			logger.d("Banner ad loaded for Vungle placement: $placementId")
			val view = bannerView
			if (view == null) {
				val msg = "Vungle onAdLoaded fired but bannerView was null (placement: $placementId)"
				logger.e(msg)
				listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(msg))
				return
			}

			view.gravity = Gravity.CENTER
			listener?.onAdLoaded(view)
		}

		override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
			logger.e("Banner ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
			listener?.onAdError(adError.convertToCloudXError())
		}

		override fun onAdStart(baseAd: BaseAd) {
			logger.d("Banner ad started for Vungle placement: $placementId")
		}

		// One Vungle impression is reported to CloudX as onAdDisplayed and then onAdImpression, in
		// that order.
		override fun onAdImpression(baseAd: BaseAd) {
			logger.d("Banner ad impression logged for Vungle placement: $placementId")
			listener?.onAdDisplayed()
			listener?.onAdImpression()
		}

		override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
			logger.e("Banner ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
			// Play failures pass true to convertToCloudXError; load failures use the default call.
			listener?.onAdError(adError.convertToCloudXError(true))
		}

		override fun onAdClicked(baseAd: BaseAd) {
			logger.d("Banner ad clicked for Vungle placement: $placementId")
			listener?.onAdClicked()
		}

		override fun onAdLeftApplication(baseAd: BaseAd) {
			logger.d("Banner ad left application for Vungle placement: $placementId")
		}

        // The end of a banner ad is reported to CloudX as onAdHidden.
        override fun onAdEnd(baseAd: BaseAd) {
            logger.d("Banner ad ended for Vungle placement: $placementId")
            listener?.onAdHidden()
        }
	}
}
