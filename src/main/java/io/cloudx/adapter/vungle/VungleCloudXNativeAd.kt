/*
 * Adapts a loaded Vungle native ad and its media view to the CloudX native ad interface. Text,
 * icon and aspect ratio are read from the Vungle ad on every access, and the other fields are
 * fixed. prepareForInteraction is the one method that registers anything with Vungle. It checks
 * that the ad is still current and playable, picks a FrameLayout container and an optional icon
 * view, then registers the clickable views again. It returns false on any failure instead of
 * throwing.
 */
package io.cloudx.adapter.vungle

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.ui.view.MediaView
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import io.cloudx.sdk.CloudXNativeAdView

/**
 * Wraps a Vungle [NativeAd] + MediaView into a [CloudXNativeAd].
 *
 * [isCurrentAd] returns true when this ad instance is still the active native ad for the placement.
 */
@VisibleForTesting
internal class VungleCloudXNativeAd(
    private val vungleNativeAd: NativeAd,
    private val vungleMediaView: MediaView,
    private val logger: CloudXLogger,
    private val isCurrentAd: () -> Boolean,
) : CloudXNativeAd {

    override val title: String? get() = vungleNativeAd.adTitle
    override val body: String? get() = vungleNativeAd.adBodyText
    override val callToAction: String? get() = vungleNativeAd.adCallToActionText
    override val advertiser: String? get() = vungleNativeAd.adSponsoredText
    override val starRating: Double? = null
    override val mediaContentAspectRatio: Float get() = vungleNativeAd.mediaAspectRatio
    override val isVideoContent: Boolean = false

    /**
     * A blank icon string such as "" or "  " yields null. Any other string is parsed into a URI.
     */
    override val icon: CloudXNativeAdImage? get() =
        vungleNativeAd.appIcon.takeIf { it.isNotBlank() }?.let { CloudXNativeAdImage(uri = Uri.parse(it)) }
    override val mainImage: CloudXNativeAdImage? = null

    override val mediaView: View get() = vungleMediaView

    override val optionsView: View? = null

    override val isExpired: Boolean = false

    override fun prepareForInteraction(
        clickableViews: List<View>,
        container: ViewGroup,
    ): Boolean {
        // A newer ad may have replaced this one for the placement, and a stale instance must not
        // take over the caller's views.
        if (!isCurrentAd()) {
            logger.e("Vungle native: prepareForInteraction failed — native ad is no longer current")
            return false
        }
        if (!vungleNativeAd.canPlayAd()) {
            logger.e("Vungle native: prepareForInteraction failed — canPlayAd() returned false")
            return false
        }

        val frameContainer = resolveRegistrationContainer(container)
        val iconImageView = resolveIconImageView(container, clickableViews)
        // The media view is always registered as clickable. distinct drops the duplicate when the
        // caller already listed it, so [title, mediaView] plus mediaView stays [title, mediaView].
        val registrationClickableViews = (clickableViews + vungleMediaView).distinct()

        try {
            // Any earlier registration is cleared first, so each call starts from no registered
            // views.
            vungleNativeAd.unregisterView()
            vungleNativeAd.registerViewForInteraction(
                frameContainer,
                vungleMediaView,
                iconImageView,
                registrationClickableViews
            )
        } catch (e: Exception) {
            // An exception from Vungle gives the same false result as a failed precondition.
            logger.e("Vungle native: registerViewForInteraction failed", e)
            return false
        }

        return true
    }

    /**
     * Resolves the FrameLayout Vungle requires for click registration.
     * Prefers the caller's [container] when it is already a FrameLayout. Otherwise finds or
     * creates a dedicated shim inside the container.
     */
    private fun resolveRegistrationContainer(container: ViewGroup): FrameLayout {
        (container as? FrameLayout)?.let { return it }
        findRegistrationShim(container)?.let { return it }

        val shim = FrameLayout(container.context).apply {
            tag = REGISTRATION_CONTAINER_TAG
        }
        // Index 0 places the shim behind the existing children, and MATCH_PARENT makes it fill the
        // container. Its tag lets the next call find and reuse it instead of adding another.
        container.addView(shim, 0, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        return shim
    }

    /**
     * Only direct children are checked; a tagged shim nested deeper is not found.
     */
    private fun findRegistrationShim(container: ViewGroup): FrameLayout? {
        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            if (child is FrameLayout && child.tag == REGISTRATION_CONTAINER_TAG) {
                return child
            }
        }
        return null
    }

    /**
     * Resolves the optional icon view for [NativeAd.registerViewForInteraction].
     * Prefers [CloudXNativeAdView.iconView] when available, then falls back to the first
     * ImageView among [clickableViews].
     */
    private fun resolveIconImageView(
        container: ViewGroup,
        clickableViews: List<View>,
    ): ImageView? {
        (container as? CloudXNativeAdView)?.iconView?.let { return it }
        // This takes the first ImageView in list order. If there is none, Vungle receives a null
        // icon view.
        return clickableViews.firstOrNull { it is ImageView } as? ImageView
    }

    private companion object {
        const val REGISTRATION_CONTAINER_TAG = "cloudx_vungle_registration_container"
    }
}
