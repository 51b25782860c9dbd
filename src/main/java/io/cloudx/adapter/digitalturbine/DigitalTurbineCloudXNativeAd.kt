/*
 * Presents a Digital Turbine native unit controller as a CloudXNativeAd. Title, advertiser, body,
 * call to action, rating and image URLs are read from the controller on each access, while media
 * view, options view, aspect ratio and expiry are fixed values. prepareForInteraction hands the
 * host's container and clickable views to the controller and reports success as a Boolean.
 */
package io.cloudx.adapter.digitalturbine

import android.net.Uri
import android.view.View
import android.view.ViewGroup

import com.fyber.inneractive.sdk.external.InneractiveNativeUnitController

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage

internal class DigitalTurbineCloudXNativeAd(
    private val unitController: InneractiveNativeUnitController,
    private val logger: CloudXLogger,
) : CloudXNativeAd {

    override val title: String? get() = unitController.title
    override val advertiser: String? get() = unitController.advertiser
    override val body: String? get() = unitController.description
    override val callToAction: String? get() = unitController.callToAction
    override val starRating: Double? get() = unitController.rating
    // Images are handed on as their URLs; the host loads them.
    override val icon: CloudXNativeAdImage? get() = unitController.iconUrl?.let { CloudXNativeAdImage(uri = Uri.parse(it)) }
    override val mainImage: CloudXNativeAdImage? get() = unitController.imageUrl?.let { CloudXNativeAdImage(uri = Uri.parse(it)) }
    override val mediaView: View? = null
    override val optionsView: View? = null
    override val mediaContentAspectRatio: Float = 0f
    override val isExpired: Boolean = false

    override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean =
        try {
            // Any exception from registration is logged and turned into false, so it never reaches
            // the host.
            unitController.registerViewsForInteraction(container, clickableViews)
            true
        } catch (e: Exception) {
            logger.e("prepareForInteraction failed", e)
            false
        }
}
