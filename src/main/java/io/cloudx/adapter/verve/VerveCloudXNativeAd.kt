/*
 * Presents a loaded HyBid NativeAd through the CloudXNativeAd interface. The text, image and view
 * properties are getters that read the NativeAd again on every access. Images use a drawable made
 * from the bitmap, paired with the URL, when there is one, and otherwise fall back to a URL-only
 * image. Tracking starts only when prepareForInteraction is called; it connects the NativeAd's
 * impression and click callbacks to the CloudX listener.
 */
package io.cloudx.adapter.verve

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import net.pubnative.lite.sdk.models.NativeAd

/**
 * VerveNativeAdapter builds this after its asset check passes and passes in its own listener
 * reference, which this object keeps even after the adapter is destroyed.
 */
internal class VerveCloudXNativeAd(
    private val context: Context,
    private val nativeAd: NativeAd,
    private val listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger
) : CloudXNativeAd {

    override val title: String?
        get() = nativeAd.title

    /**
     * Always null, because no advertiser field of the NativeAd is read.
     */
    override val advertiser: String? = null

    override val body: String?
        get() = nativeAd.description

    override val callToAction: String?
        get() = nativeAd.callToActionText

    /**
     * Each read builds a new image object; for example, a null bitmap with an icon URL present
     * gives an image whose drawable is null and whose uri is set, and if both are missing the
     * result is null.
     */
    override val icon: CloudXNativeAdImage?
        get() = nativeAd.iconBitmap.toNativeDrawable(context.resources)
            ?.let {
                CloudXNativeAdImage(
                    drawable = it,
                    uri = nativeAd.iconUrl.toNonBlankUri()
                )
            } ?: nativeAd.iconUrl.toNonBlankUri()?.let { CloudXNativeAdImage(drawable = null, uri = it) }

    /**
     * Follows the same fallback as icon, using the banner bitmap and banner URL.
     */
    override val mainImage: CloudXNativeAdImage?
        get() = nativeAd.bannerBitmap.toNativeDrawable(context.resources)
            ?.let {
                CloudXNativeAdImage(
                    drawable = it,
                    uri = nativeAd.bannerUrl.toNonBlankUri()
                )
            } ?: nativeAd.bannerUrl.toNonBlankUri()?.let {
            CloudXNativeAdImage(
                drawable = null,
                uri = it
            )
        }

    /**
     * Each read creates a new ImageView, and the result is null when only a banner URL exists and
     * there is no bitmap; CENTER_CROP fills the view and crops the overflowing edges.
     */
    override val mediaView: View?
        get() = nativeAd.bannerBitmap?.let { bitmap ->
            ImageView(context).apply {
                setImageBitmap(bitmap)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
    override val optionsView: View?
        get() = nativeAd.getContentInfo(context)

    /**
     * Fixed at 0f whatever the banner's dimensions are.
     */
    override val mediaContentAspectRatio: Float = 0f

    /**
     * A rating of 0 or below becomes null, so 4 gives 4.0 and 0 gives null.
     */
    override val starRating: Double?
        get() = nativeAd.rating.takeIf { it > 0 }?.toDouble()

    override val isExpired: Boolean = false

    override fun prepareForInteraction(
        clickableViews: List<View>,
        container: ViewGroup
    ): Boolean {
        // Returns true once startTracking returns, and false after logging if it throws.
        return try {
            // Uses the first clickable view as the click target, or the container when none is given.
            nativeAd.startTracking(container, clickableViews.firstOrNull() ?: container, createNativeListener())
            true
        } catch (e: Exception) {
            logger.e("Native ad interaction registration failed", e)
            false
        }
    }

    /**
     * Builds a new callback object on each call, so every startTracking call gets its own.
     */
    private fun createNativeListener(): NativeAd.Listener {
        return object : NativeAd.Listener {
            /**
             * Forwards only while the CloudX listener passed in at construction is non-null.
             */
            override fun onAdImpression(ad: NativeAd, view: View) {
                logger.d("Native ad impression")
                listener?.onAdImpression()
            }

            override fun onAdClick(ad: NativeAd, view: View) {
                logger.d("Native ad clicked")
                listener?.onAdClicked()
            }
        }
    }
}
