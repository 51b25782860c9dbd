// Stand-in for the Moloco SDK (com.moloco.sdk.publisher): only the members the adapters call. Not the real SDK.
package com.moloco.sdk.publisher

import android.content.Context
import android.widget.FrameLayout

interface AdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)
    fun onAdShowFailed(molocoAdError: MolocoAdError)
    fun onAdClicked(molocoAd: MolocoAd)
    fun onAdHidden(molocoAd: MolocoAd)
}

interface BannerAdShowListener : AdShowListener

interface InterstitialAdShowListener : AdShowListener

interface RewardedInterstitialAdShowListener : AdShowListener {
    fun onRewardedVideoStarted(molocoAd: MolocoAd)
    fun onRewardedVideoCompleted(molocoAd: MolocoAd)
    fun onUserRewarded(molocoAd: MolocoAd)
}

/** A real View: shown (and counted) when attached to a window once loaded, clicked when clicked. */
class Banner internal constructor(context: Context, private val placementId: String, private val size: String) :
    FrameLayout(context), AdLoad {
    private var showListener: BannerAdShowListener? = null
    private var loaded = false
    private var shown = false
    private val ad = MolocoAd(placementId)

    init {
        setOnClickListener { showListener?.onAdClicked(ad) }
    }

    fun setAdShowListener(listener: BannerAdShowListener?) {
        showListener = listener
    }

    override fun load(bidResponse: String, listener: AdLoad.Listener?) = loadBid(placementId, bidResponse, listener) {
        loaded = true
        log("banner $placementId $size loaded")
        if (isAttachedToWindow) show()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) post { show() }
    }

    private fun show() {
        if (shown || !loaded) return
        shown = true
        // Only the show is reported and the view stays empty, where the Moloco banner displays the
        // bid's creative.
        showListener?.onAdShowSuccess(ad)
    }

    fun destroy() {
        loaded = false
        showListener = null
    }
}

/** A fullscreen ad: loads from a bid, and a show reports shown, the reward steps [rewarded] adds, then hidden. */
open class FullscreenAd internal constructor(private val placementId: String, private val kind: String) : AdLoad {
    private var loaded = false
    private var showing = false
    private val ad = MolocoAd(placementId)

    override fun load(bidResponse: String, listener: AdLoad.Listener?) = loadBid(placementId, bidResponse, listener) { loaded = true }

    fun isLoaded(): Boolean = loaded

    internal fun show(listener: AdShowListener, rewarded: (MolocoAd) -> Unit) {
        val error = when {
            showing -> MolocoAdError.ErrorType.AD_SHOW_ERROR_ALREADY_DISPLAYING
            !loaded -> MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED
            else -> null
        }
        loaded = false
        showing = error == null
        post {
            if (error != null) return@post listener.onAdShowFailed(MolocoAdError(error, error.description))
            log("$kind $placementId shown")
            // The ad is shown and hidden in one step, unlike the Moloco SDK, whose fullscreen ad
            // stays on screen until the user closes it.
            listener.onAdShowSuccess(ad)
            rewarded(ad)
            showing = false
            listener.onAdHidden(ad)
        }
    }

    fun destroy() {
        loaded = false
    }
}

class InterstitialAd internal constructor(placementId: String) : FullscreenAd(placementId, "interstitial") {
    fun show(listener: InterstitialAdShowListener) = show(listener) {}
}

class RewardedInterstitialAd internal constructor(placementId: String) : FullscreenAd(placementId, "rewarded") {
    @Suppress("DEPRECATION")
    fun show(listener: RewardedInterstitialAdShowListener) = show(listener) {
        // All three reward steps run at once, where the Moloco SDK reports them as the video plays
        // and ends.
        listener.onRewardedVideoStarted(it)
        listener.onRewardedVideoCompleted(it)
        listener.onUserRewarded(it)
    }
}
