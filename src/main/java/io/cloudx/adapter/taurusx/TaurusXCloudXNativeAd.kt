/*
 * Wraps a TaurusX native ad as a CloudXNativeAd, reading title, body and call to action from the
 * TaurusX object each time they are asked for, while advertiser, star rating, main image and
 * options view stay null and the aspect ratio stays 0. One MediaView is both exposed as mediaView
 * and passed to registerViewForInteraction, so the host must lay out that same view. The
 * isCurrentAd callback decides expiry and also gates interaction setup.
 */
package io.cloudx.adapter.taurusx

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.taurusx.tax.api.MediaView
import com.taurusx.tax.api.TaurusXNativeAds

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.CloudXNativeAdView

internal class TaurusXCloudXNativeAd(
    context: Context,
    private val nativeAd: TaurusXNativeAds,
    private val iconDrawable: Drawable?,
    private val logger: CloudXLogger,
    private val isCurrentAd: () -> Boolean
) : CloudXNativeAd {

    /**
     * Created once per ad so the view the host places and the view registered with TaurusX are the
     * same instance.
     */
    private val media = MediaView(context)

    override val title: String?
        get() = nativeAd.title

    override val advertiser: String? = null

    override val body: String?
        get() = nativeAd.desc

    override val callToAction: String?
        get() = nativeAd.callToAction

    override val starRating: Double? = null

    override val icon: CloudXNativeAdImage?
        get() = iconDrawable?.let { CloudXNativeAdImage(it) }

    override val mainImage: CloudXNativeAdImage? = null

    override val mediaView: View
        get() = media

    override val optionsView: View? = null

    override val mediaContentAspectRatio: Float = 0f

    override val isExpired: Boolean
        get() = !isCurrentAd()

    override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
        // A stale ad is refused with false instead of being registered.
        if (!isCurrentAd()) {
            logger.e("prepareForInteraction failed: TaurusX native ad is no longer current")
            return false
        }

        // May be null; registration still goes ahead with no icon view.
        val iconView = resolveIconImageView(container, clickableViews)
        return try {
            nativeAd.registerViewForInteraction(container, iconView, media, clickableViews)
            true
        } catch (e: Exception) {
            logger.e("prepareForInteraction failed", e)
            false
        }
    }

    // Prefers the container's icon view, otherwise the first clickable ImageView.
    private fun resolveIconImageView(container: ViewGroup, clickableViews: List<View>): ImageView? {
        val iconView = (container as? CloudXNativeAdView)?.iconView
        if (iconView != null) return iconView
        return clickableViews.firstOrNull { it is ImageView } as? ImageView
    }
}
