/*
 * Adapts a Magnite interstitial to the CloudX interstitial adapter contract. load builds a fresh
 * ad object and requests it, either in automatic mode with the bid markup or as a plain placement
 * request, and reports the result through the CloudX listener. The load callback sets the ready
 * flag that show checks. show covers the activity content with a black full-screen view, hands the
 * activity to the ad and shows it, and removes the view on hide, not-displayed or a false showAd.
 * destroy clears the overlay, ad and listener, so later callbacks reach no listener; the expected
 * order is load, onAdLoaded, then show.
 */
package io.cloudx.adapter.magnite

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.magnite.sdk.adsbase.Ad
import com.magnite.sdk.adsbase.MagniteInterstitialAd
import com.magnite.sdk.adsbase.adlisteners.AdDisplayListener
import com.magnite.sdk.adsbase.adlisteners.AdEventListener
import com.magnite.sdk.adsbase.model.AdPreferences
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * An empty adm makes load send a plain placement request; serverExtras yields the placement ID
 * through getMagnitePlacementId, read again on each load, show and destroy.
 */
class MagniteInterstitialAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter() {

    /**
     * Replaced on every load and nulled by destroy; load callbacks compare their own request
     * against it to drop stale results.
     */
    private var interstitialAd: MagniteInterstitialAd? = null
    /**
     * Set only while the black view is attached; removeBackgroundOverlay can run any number of
     * times.
     */
    private var backgroundOverlay: View? = null

    private var isReady = false

    /**
     * Both checks matter: isReady turns true only after a matching onReceiveAd and false on show,
     * while destroy nulls the ad.
     */
    override fun isAdReady(): Boolean {
        return isReady && interstitialAd != null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // The placement is checked before SDK initialization; either failure reports an error and
        // returns before any field changes.
        val placementId = getMagnitePlacementId(serverExtras)

        if (placementId.isNullOrEmpty()) {
            val errorMessage = "Magnite placement ID is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        if (!Initializer.isInitialized) {
            val errorMessage = "Magnite SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMessage)
            )
            return
        }

        logger.d("Loading interstitial ad for Magnite placement: $placementId")

        // Cleared before the old ad is replaced, so isAdReady stays false while this request is
        // pending, even if the earlier ad had loaded.
        isReady = false

        // Assigning the field before loadAd lets the load listener's identity check accept only
        // this request's callbacks.
        interstitialAd = MagniteInterstitialAd(context)
        val adPreferences = AdPreferences().apply {
            setPlacementId(placementId)
            setType(Ad.AdType.INTERSTITIAL)
        }

        interstitialAd?.also { ad ->
            val adEventListener = createLoadListener(placementId, ad)
            // For example, adm "" calls loadAd(adPreferences, listener), while any non-empty
            // markup is passed with AUTOMATIC mode.
            if (adm.isNotEmpty()) {
                logger.d("Loading bidding interstitial with SDK automatic mode for Magnite placement: $placementId")
                ad.loadAd(
                    MagniteInterstitialAd.AdMode.AUTOMATIC,
                    adPreferences,
                    adEventListener,
                    adm
                )
            } else {
                ad.loadAd(adPreferences, adEventListener)
            }
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        val activity = params.activity
        // The empty fallback only feeds log text.
        val placementId = getMagnitePlacementId(serverExtras) ?: ""
        logger.d("Attempting to show interstitial ad for Magnite placement: $placementId")

        if (!isReady || interstitialAd == null) {
            val errorMessage = "Interstitial ad is not loaded or ready to play"
            logger.e("Interstitial ad not ready for Magnite placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(errorMessage)
            )
            return
        }

        // Added before showAd so the content is covered as the ad opens; every failure path below
        // removes it again.
        addBackgroundOverlay(activity)
        // An ad shows once; a later show or isAdReady needs a new load.
        isReady = false
        checkNotNull(interstitialAd)
            .apply {
                // The ad was built with the load-time context, so the activity from the show
                // params is set before showing.
                setContext(activity)
            }
            .also { ad ->
                val adDisplayListener = createDisplayListener(placementId)

                val result = ad.showAd(adDisplayListener)
                // A false return is handled inline: overlay removal, diagnostics and the error
                // report all happen here.
                if (!result) {
                    removeBackgroundOverlay()
                    logInterstitialDiagnostics("Interstitial show returned false", placementId, ad)
                    logger.e("Interstitial ad failed to show for Magnite placement: $placementId")
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError("[Magnite] showAd returned false")
                    )
                }
            }
    }

    override fun destroy() {
        val placementId = getMagnitePlacementId(serverExtras)
        logger.d("Destroying interstitial ad for Magnite placement: $placementId")
        // Removing the overlay first keeps it from staying over the activity if destroy arrives
        // during a show.
        removeBackgroundOverlay()
        isReady = false
        interstitialAd = null
        listener = null
    }

    // The callbacks read the listener field, so destroy() silences them. A result for an ad that
    // a later load or destroy replaced is dropped.
    private fun createLoadListener(
        placementId: String?,
        request: MagniteInterstitialAd
    ) = object : AdEventListener {
        override fun onReceiveAd(ad: Ad) {
            // For example, load A, then load B before A answers: A's onReceiveAd sees
            // interstitialAd is B and returns without setting isReady.
            if (request !== interstitialAd) return
            logger.d("Interstitial ad loaded for Magnite placement: $placementId")
            isReady = true
            listener?.onAdLoaded()
        }

        override fun onFailedToReceiveAd(ad: Ad?) {
            if (request !== interstitialAd) return
            logInterstitialDiagnostics("Interstitial load failed", placementId, ad)
            logger.e("Interstitial ad failed to load for Magnite placement: $placementId")
            isReady = false
            // resolveAdError turns the failed ad, possibly null, into the CloudX error reported.
            listener?.onAdError(resolveAdError(ad))
        }
    }

    private fun createDisplayListener(
        placementId: String?
    ) = object : AdDisplayListener {
        // Hiding ends the show, so the overlay goes here just as in adNotDisplayed and on a false
        // showAd.
        override fun adHidden(ad: Ad) {
            logger.d("Interstitial ad hidden for Magnite placement: $placementId")
            removeBackgroundOverlay()
            listener?.onAdHidden()
        }

        // The impression is reported together with display, once per adDisplayed call.
        override fun adDisplayed(ad: Ad) {
            logger.d("Interstitial ad displayed for Magnite placement: $placementId")
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun adClicked(ad: Ad) {
            logger.d("Interstitial ad clicked for Magnite placement: $placementId")
            listener?.onAdClicked()
        }

        override fun adNotDisplayed(ad: Ad) {
            val reason = ad.notDisplayedReason
            removeBackgroundOverlay()
            logInterstitialDiagnostics("Interstitial not displayed", placementId, ad)
            logger.e("Interstitial ad not displayed for Magnite placement: $placementId, reason: $reason")
            listener?.onAdError(resolveAdError(ad))
        }
    }

    private fun addBackgroundOverlay(activity: Activity) {
        // Without a FrameLayout content view no overlay is added and show continues without one.
        val contentFrame =
            activity.findViewById<android.widget.FrameLayout>(android.R.id.content)
                ?: return

        val overlay = View(activity).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(android.graphics.Color.BLACK)
        }
        // Added as the last child, so it draws above the app's existing content.
        contentFrame.addView(overlay)
        backgroundOverlay = overlay
    }

    private fun removeBackgroundOverlay() {
        // Detaches through its current parent, skipping a view that has none; the field is cleared
        // either way.
        backgroundOverlay?.let { overlay ->
            (overlay.parent as? android.view.ViewGroup)?.removeView(overlay)
        }
        backgroundOverlay = null
    }

    private fun logInterstitialDiagnostics(event: String, placementId: String?, ad: Ad?) {
        // A null ad prints "null" for every field, as when the load failure callback gives no ad.
        logger.d(
            "$event for Magnite placement: $placementId" +
                ", state=${ad?.state}" +
                ", type=${ad?.type}" +
                ", ready=${ad?.isReady}" +
                ", tiedToAdm=${ad?.isTiedToAdm}" +
                ", notDisplayedReason=${ad?.notDisplayedReason}" +
                ", error=${ad?.errorMessage}"
        )
    }
}
