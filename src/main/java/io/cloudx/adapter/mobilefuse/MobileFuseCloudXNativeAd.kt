/*
 * Wraps a MobileFuse native ad as a CloudXNativeAd. Text, icon and media view are read from the
 * wrapped ad on each access, not cached. Expiry comes from an AtomicBoolean shared with the
 * creating adapter. Interaction is allowed only while the isCurrentAd check passes.
 */
package io.cloudx.adapter.mobilefuse

import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import com.mobilefuse.sdk.MobileFuseNativeAd
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage
import java.util.concurrent.atomic.AtomicBoolean

@VisibleForTesting
internal class MobileFuseCloudXNativeAd(
    private val mobileFuseNativeAd: MobileFuseNativeAd,
    private val expired: AtomicBoolean,
    private val logger: CloudXLogger,
    private val isCurrentAd: () -> Boolean = { true },
) : CloudXNativeAd {

    override val title: String?
        get() = mobileFuseNativeAd.getTitle()

    override val advertiser: String?
        get() = mobileFuseNativeAd.getSponsoredText()

    override val body: String?
        get() = mobileFuseNativeAd.getDescriptionText()

    override val callToAction: String?
        get() = mobileFuseNativeAd.getCtaButtonText()

    override val starRating: Double? = null

    override val icon: CloudXNativeAdImage?
        get() = mobileFuseNativeAd.getIconDrawable()?.let { CloudXNativeAdImage(it) }

    override val mainImage: CloudXNativeAdImage? = null

    override val mediaView: View? get() = mobileFuseNativeAd.getMainContentView()

    override val optionsView: View? = null

    override val mediaContentAspectRatio: Float = 0f

    override val isExpired: Boolean
        get() = expired.get()

    override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
        // Returns false without touching the MobileFuse ad once the check reports that a newer
        // load or destroy has replaced it.
        if (!isCurrentAd()) {
            logger.e("prepareForInteraction failed: MobileFuse native ad is no longer current")
            return false
        }

        // Registration failures are logged and turned into a false result instead of propagating
        // to the caller.
        return try {
            mobileFuseNativeAd.registerViewForInteraction(container, clickableViews)
            true
        } catch (e: Exception) {
            logger.e("prepareForInteraction failed", e)
            false
        }
    }
}
