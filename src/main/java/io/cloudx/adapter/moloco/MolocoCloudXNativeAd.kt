/*
 * Wraps a Moloco native ad and its assets behind the CloudX native ad interface. The asset
 * properties are read-through getters, so each read reflects the current assets object.
 * prepareForInteraction routes clicks on the given views to the Moloco ad and can report the
 * impression. It does this only while the supplied isCurrentAd check passes.
 */
package io.cloudx.adapter.moloco

import android.view.View
import android.view.ViewGroup

import com.moloco.sdk.publisher.NativeAd

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage

internal class MolocoCloudXNativeAd(
    private val molocoNativeAd: NativeAd,
    private val assets: NativeAd.Assets,
    private val logger: CloudXLogger,
    private val isCurrentAd: () -> Boolean,
    private val handleImpressionInPrepare: Boolean,
) : CloudXNativeAd {

    override val title: String? get() = assets.title
    override val advertiser: String? get() = assets.sponsorText
    override val body: String? get() = assets.description
    override val callToAction: String? get() = assets.callToActionText
    /**
     * A null rating stays null; otherwise the Moloco value is widened to Double.
     */
    override val starRating: Double? get() = assets.rating?.toDouble()

    override val icon: CloudXNativeAdImage?
        get() = assets.iconUri?.let {
            CloudXNativeAdImage(uri = it)
        }

    override val mainImage: CloudXNativeAdImage?
        get() = assets.mainImageUri?.let {
            CloudXNativeAdImage(uri = it)
        }

    override val mediaView: View? get() = assets.mediaView

    override val optionsView: View? get() = null

    /**
     * Both values are fixed at construction and do not follow the wrapped ad's state.
     */
    override val mediaContentAspectRatio: Float = 0f

    override val isExpired: Boolean = false

    override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
        // Reject immediately if this ad instance has been replaced/destroyed.
        if (!isCurrentAd.invoke()) {
            logger.e("prepareForInteraction failed: Moloco native ad is no longer current")
            return false
        }
        return try {
            // Each view's existing click listener is replaced by one that forwards to the Moloco
            // ad.
            clickableViews.forEach { view ->
                view.setOnClickListener { molocoNativeAd.handleGeneralAdClick() }
            }
            if (handleImpressionInPrepare) {
                molocoNativeAd.handleImpression()
            }
            true
        } catch (e: Exception) {
            logger.e("prepareForInteraction failed", e)
            false
        }
    }
}
