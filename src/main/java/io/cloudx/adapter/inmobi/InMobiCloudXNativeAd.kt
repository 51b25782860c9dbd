/*
 * Adapts an InMobi native ad to the CloudX native ad interface. Text, media, rating and video
 * getters read the wrapped InMobiNative on each access, and the icon is wrapped from the drawable
 * passed to the constructor. Before registering views with InMobi for tracking,
 * prepareForInteraction checks whether this ad is still current.
 */
package io.cloudx.adapter.inmobi

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.inmobi.ads.InMobiNative
import com.inmobi.media.ads.nativeAd.InMobiNativeViewData
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.CloudXNativeAdView

/**
 * isCurrentAd defaults to always true, so without a supplied check prepareForInteraction never
 * rejects the ad.
 */
internal class InMobiCloudXNativeAd(
    private val inMobiNative: InMobiNative,
    private val iconDrawable: Drawable?,
    override val mediaContentAspectRatio: Float,
    private val logger: CloudXLogger,
    private val isCurrentAd: () -> Boolean = { true }
) : CloudXNativeAd {

    override val title: String? get() = inMobiNative.adTitle
    override val advertiser: String? get() = inMobiNative.advertiserName
    override val body: String? get() = inMobiNative.adDescription
    override val callToAction: String? get() = inMobiNative.ctaText
    override val icon: CloudXNativeAdImage? get() = iconDrawable?.let { CloudXNativeAdImage(it) }
    override var mainImage: CloudXNativeAdImage? = null
        private set
    override val mediaView: View? get() = inMobiNative.mediaView
    override val optionsView: View? get() = inMobiNative.adChoiceIcon
    // A rating of zero or below is reported as null rather than 0.0, so 4.5f becomes 4.5 and 0f
    // becomes null.
    override val starRating: Double? get() = inMobiNative.adRating.takeIf { it > 0f }?.toDouble()
    override var isExpired: Boolean = false
        private set
    override val isVideoContent: Boolean get() = inMobiNative.isVideo

    override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
        if (!isCurrentAd()) {
            logger.e("prepareForInteraction failed: InMobi native ad is no longer current")
            return false
        }

        return try {
            val viewDataBuilder = InMobiNativeViewData.Builder(container)
            // A CloudXNativeAdView has its non-null slot views mapped to InMobi's roles, and
            // clickableViews is then ignored. Any other container passes clickableViews as extra
            // views.
            if (container is CloudXNativeAdView) {
                container.titleView?.let(viewDataBuilder::setTitleView)
                container.bodyView?.let(viewDataBuilder::setDescriptionView)
                container.iconView?.let(viewDataBuilder::setIconView)
                container.callToActionView?.let(viewDataBuilder::setCTAView)
                container.starRatingContentViewGroup?.let(viewDataBuilder::setRatingView)
                container.advertiserView?.let(viewDataBuilder::setAdvertiserView)
            } else {
                viewDataBuilder.setExtraViews(clickableViews)
            }
            inMobiNative.registerViewForTracking(viewDataBuilder.build())
            true
        } catch (e: Exception) {
            logger.e("prepareForInteraction failed", e)
            false
        }
    }
}
