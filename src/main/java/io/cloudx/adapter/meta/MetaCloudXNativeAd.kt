/*
 * Wraps a loaded Meta native or native banner ad as a CloudXNativeAd, reading text, icon, aspect
 * ratio, video and expiry data from the Meta objects each time a property is read.
 * prepareForInteraction registers the app's container with Meta: it first checks the isCurrentAd
 * callback, then picks an icon ImageView and, for full native ads, the body MediaView. Exceptions
 * thrown during registration are logged and reported as false.
 */
package io.cloudx.adapter.meta

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeBannerAd

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.CloudXNativeAdView

class MetaCloudXNativeAd(
    private val metaNativeAdBase: NativeAdBase,
    private val metaMediaView: MediaView?,
    private val metaAdOptionsView: AdOptionsView,
    private val logger: CloudXLogger,
    private val isCurrentAd: () -> Boolean = { true }
) : CloudXNativeAd {

    override val title: String? get() = metaNativeAdBase.adHeadline

    override val advertiser: String? get() = metaNativeAdBase.advertiserName

    override val body: String? get() = metaNativeAdBase.adBodyText

    override val callToAction: String? get() = metaNativeAdBase.adCallToAction


    override val starRating: Double? get() = null

    override val mediaContentAspectRatio: Float
        get() {
            val ratio = metaNativeAdBase.aspectRatio
            // NaN, infinite, zero or negative ratios are reported as 0f.
            return if (ratio.isFinite() && ratio > 0) ratio else 0f
        }

    override val isVideoContent: Boolean
        get() = metaMediaView?.isVideoContent == true

    override val videoDuration: Double
        get() {
            val mediaView = metaMediaView ?: return 0.0
            val duration = mediaView.videoDuration
            // Divides by 1000, so a raw duration of 15000 becomes 15.0; zero or negative raw
            // values, or a missing MediaView, give 0.0.
            return if (duration > 0) {
                duration / 1000.0
            } else {
                0.0
            }
        }

    override val icon: CloudXNativeAdImage?
        get() {
            // Only a preloaded icon drawable is exposed; without one, icon is null.
            val iconDrawable = metaNativeAdBase.preloadedIconViewDrawable ?: return null
            return CloudXNativeAdImage(iconDrawable)
        }

    override val mainImage: CloudXNativeAdImage?
        get() = null

    override val mediaView: View?
        get() = metaMediaView

    override val optionsView: View
        get() = metaAdOptionsView

    // Expiry is whatever Meta's invalidation flag currently says.
    override val isExpired: Boolean
        get() = metaNativeAdBase.isAdInvalidated

    override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
        // When isCurrentAd returns false, nothing is registered and false is returned; the default
        // callback always returns true.
        if (!isCurrentAd()) {
            logger.e("prepareForInteraction failed: Meta native ad is no longer current")
            return false
        }
        return try {
            // Resolved before the subtype switch because both branches pass it to Meta.
            val iconView = resolveIconImageView(container, clickableViews)
            when (val ad = metaNativeAdBase) {
                is NativeBannerAd -> {
                    // A native banner ad is registered against its icon view, so a missing icon
                    // aborts with false.
                    if (iconView == null) {
                        logger.e(
                            "NativeBannerAd requires an icon ImageView; got container ${container::class.java.name}. " +
                                "Refusing to register against an unattached MediaView (tracking would silently no-op)."
                        )
                        return false
                    }
                    // Clears any earlier registration before binding to this container, so
                    // repeated calls rebind.
                    ad.unregisterView()
                    ad.registerViewForInteraction(container, iconView, clickableViews)
                }

                is NativeAd -> {
                    // A full native ad needs the body MediaView; the icon view may still be null
                    // here.
                    val bodyMediaView = metaMediaView ?: run {
                        logger.e(
                            "NativeAd requires a body MediaView; metaMediaView was null. " +
                                "Refusing to register against an unattached MediaView."
                        )
                        return false
                    }
                    ad.unregisterView()
                    ad.registerViewForInteraction(container, bodyMediaView, iconView, clickableViews)
                }

                else -> {
                    // Only NativeBannerAd and NativeAd are handled; any other subclass returns
                    // false.
                    logger.e("Unknown NativeAdBase subtype: ${ad::class.java.name}")
                    return false
                }
            }
            true
        } catch (e: Exception) {
            // Exceptions from Meta's register calls become a logged false result.
            logger.e("prepareForInteraction failed", e)
            false
        }
    }

    // A CloudXNativeAdView's iconView wins even when clickableViews holds other ImageViews;
    // otherwise the first ImageView in list order is used, or null if there is none.
    private fun resolveIconImageView(container: ViewGroup, clickableViews: List<View>): ImageView? {
        // Prefer the explicitly-named icon slot when the app's container is a CloudXNativeAdView.
        (container as? CloudXNativeAdView)?.iconView?.let { return it }
        // Fall back to the first clickable ImageView.
        return clickableViews.filterIsInstance<ImageView>().firstOrNull()
    }
}
