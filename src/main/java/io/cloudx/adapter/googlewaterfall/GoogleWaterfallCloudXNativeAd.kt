/*
 * Adapts a Google Mobile Ads NativeAd to the CloudXNativeAd interface. The text, rating and media
 * getters read the wrapped ad on every access, so nothing is cached. prepareForInteraction either
 * binds the ad to a NativeAdView already in the container, or builds one around the existing
 * content. In the second case it maps any CloudX child views to Google's asset slots, then binds;
 * errors are logged and reported as false.
 */
package io.cloudx.adapter.googlewaterfall

import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.CloudXNativeAdView

internal class GoogleWaterfallCloudXNativeAd(
    private val ad: NativeAd, private val logger: CloudXLogger
) : CloudXNativeAd {
    override val title: String? get() = ad.headline
    override val advertiser: String? get() = ad.advertiser
    override val body: String?       get() = ad.body
    override val callToAction: String? get() = ad.callToAction
    override val starRating: Double? get() = ad.starRating
    /**
     * Prefers the image's drawable and falls back to its uri only when the drawable is null;
     * yields null if neither is set.
     */
    override val icon: CloudXNativeAdImage? get() =
        ad.icon?.let { img ->
            img.drawable?.let { CloudXNativeAdImage(drawable = it) }
                ?: img.uri?.let { CloudXNativeAdImage(uri = it) }
        }
    /**
     * Only the first entry of ad.images is used, with the same drawable-then-uri rule; an empty
     * list gives null.
     */
    override val mainImage: CloudXNativeAdImage? get() =
        ad.images.firstOrNull()?.let { ni ->
            ni.drawable?.let { CloudXNativeAdImage(drawable = it) }
                ?: ni.uri?.let { CloudXNativeAdImage(uri = it) }
        }
    override val mediaView: View? get() = null
    override val optionsView: View? get() = null
    override val mediaContentAspectRatio: Float get() = ad.mediaContent?.aspectRatio ?: 0f
    override val isVideoContent: Boolean get() = ad.mediaContent?.hasVideoContent() ?: false
    override val videoDuration: Double get() = ad.mediaContent?.duration?.toDouble() ?: 0.0
    override val isExpired: Boolean get() = false
    override fun prepareForInteraction(
        clickableViews: List<View>, container: ViewGroup
    ): Boolean {
        return try {
            // If the container already holds a Google NativeAdView, just bind.
            val existing = container.getChildAt(0) as? NativeAdView
            if (existing != null) {
                existing.setNativeAd(ad)
                return true
            }

            // The CloudX container, if that is what we were given.
            val cxv: CloudXNativeAdView? = (container as? CloudXNativeAdView)

            // Otherwise, build a Google NativeAdView wrapping what we have.
            val content = cxv?.mainView ?: if (container.childCount > 0) container.getChildAt(0) else null
            val wrapper = NativeAdView(container.context)

            // Attach existing content into the Google container (if any).
            if (content != null) {
                (content.parent as? ViewGroup)?.removeView(content)
                wrapper.addView(content)
            }

            // Attach the Google container to the provided one.
            container.addView(wrapper)

            // Wire CloudX-provided child views to Google slots if present.
            if (cxv != null) {
                wrapper.headlineView = cxv.titleView
                wrapper.bodyView = cxv.bodyView
                wrapper.callToActionView = cxv.callToActionView
                wrapper.iconView = cxv.iconView
                wrapper.advertiserView = cxv.advertiserView
                cxv.starRatingContentViewGroup?.let { starGroup ->
                    wrapper.starRatingView = starGroup
                }

                // The media group's children are replaced by a single MediaView, which becomes the
                // wrapper's media slot.
                cxv.mediaContentViewGroup?.let { mediaGroup ->
                    val gMedia = MediaView(
                        cxv.context
                    )
                    mediaGroup.removeAllViews()
                    mediaGroup.addView(gMedia)
                    wrapper.mediaView = gMedia
                }
            }
            // Binding happens last, after every slot view has been assigned.
            wrapper.setNativeAd(ad)
            true
        } catch (t: Throwable) {
            logger.e("prepareForInteraction failed: ${t.message}")
            false
        }
    }
}
