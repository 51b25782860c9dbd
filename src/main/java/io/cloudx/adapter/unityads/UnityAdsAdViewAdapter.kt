/*
 * Loads a Unity Ads banner for one CloudX ad view and relays its load, impression, click and error
 * events to the CloudX listener. load checks the SDK state and the placement ID, maps the CloudX
 * size to a BannerSize, and starts an asynchronous BannerAd.load with the bid markup; the loaded
 * banner's view is handed over on the main thread. The destroyed flag, bannerAd and listener are
 * shared by load, the Unity callbacks and destroy. destroy clears them, and the load callback
 * checks them, so a banner that arrives after destroy or after it has expired is not delivered.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.unity3d.ads.BannerAd
import com.unity3d.ads.BannerConfiguration
import com.unity3d.ads.BannerShowListener
import com.unity3d.ads.BannerSize
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

class UnityAdsAdViewAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String
) : CloudXAdViewAdapter() {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reset to false at the start of each load, so the same adapter can load again after destroy,
     * which is the only place that sets it.
     */
    private val destroyed = AtomicBoolean(false)
    private var bannerAd: BannerAd? = null

    private fun mediationInfo() = MediationInfo(
        "cloudx",
        sdkVersion,
        AdapterVersion
    )

    override fun load(params: CloudXAdapterLoadParams) {
        destroyed.set(false)

        if (!UnityAds.isInitialized()) {
            val errorMessage = "Unity Ads SDK not initialized"
            logger.e(errorMessage)
            listener?.onAdError(
                toCloudXError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, errorMessage)
            )
            return
        }

        val placementId = getUnityAdsPlacementId(serverExtras)
        if (placementId.isNullOrEmpty()) {
            val errorMessage = "Unity Ads placement ID is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(
                toCloudXError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, errorMessage)
            )
            return
        }

        logger.d("Loading banner ad for Unity Ads placement: $placementId")

        // For example, standard gives 320x50 and MREC gives 300x250; any other size, such as
        // 728x90, is taken as-is from adViewSize.w and adViewSize.h.
        val bannerSize = when (adViewSize) {
            CloudXAdViewSize.standard -> BannerSize(320, 50)
            CloudXAdViewSize.MREC -> BannerSize(300, 250)
            else -> BannerSize(adViewSize.w, adViewSize.h)
        }

        val bannerShowListener = object : BannerShowListener {
            // Each Unity impression is reported to CloudX twice, first as displayed and then as an
            // impression, in that order.
            override fun onImpression(bannerAd: BannerAd) {
                logger.d("Banner ad shown for Unity Ads placement: $placementId")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onClicked(bannerAd: BannerAd) {
                logger.d("Banner ad clicked for Unity Ads placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onFailedToShow(bannerAd: BannerAd, error: UnityAdsError) {
                logger.e("Banner ad failed to show for Unity Ads placement $placementId: ${error.message}")
                listener?.onAdError(
                    error.toCloudXError()
                )
            }
        }

        val bannerConfig = BannerConfiguration.Builder(placementId, bannerSize, bannerShowListener)
            .withAdMarkup(adm)
            .withMediationInfo(mediationInfo())
            .build()

        BannerAd.load(bannerConfig, object : LoadListener<BannerAd> {
            override fun onAdLoaded(unityAd: BannerAd?, error: UnityAdsError?) {
                if (unityAd != null && error == null) {
                    logger.d("Banner ad loaded for Unity Ads placement: $placementId")

                    // A load that finishes after destroy is dropped here, without storing the
                    // banner or calling the listener.
                    if (destroyed.get()) {
                        logger.d("Ignoring loaded banner after adapter destroy for Unity Ads placement: $placementId")
                        return
                    }

                    bannerAd = unityAd

                    // Expiry only drops the reference. If it fires before the posted task runs,
                    // the identity check below stops delivery.
                    unityAd.setOnAdExpired {
                        logger.d("Banner ad expired for Unity Ads placement: $placementId")
                        bannerAd = null
                    }

                    // Deliver on the main thread, only if this banner is still current
                    mainHandler.post {
                        if (!destroyed.get() && bannerAd === unityAd) {
                            listener?.onAdLoaded(unityAd.view)
                        }
                    }
                } else {
                    logger.e("Banner ad failed to load for Unity Ads placement $placementId: ${error?.message}")
                    // Falls back to ADAPTER_INTERNAL_ERROR when the banner is missing and Unity
                    // Ads supplies no error.
                    listener?.onAdError(
                        error?.toCloudXError()
                            ?: toCloudXError(
                                CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                                "[Unity Ads] Unknown load error"
                            )
                    )
                }
            }
        })
    }

    /**
     * Clears the listener so that later Unity callbacks do nothing; besides this, it only sets the
     * flag and drops the banner reference.
     */
    override fun destroy() {
        val placementId = getUnityAdsPlacementId(serverExtras)
        logger.d("Destroying banner ad for Unity Ads placement: $placementId")
        destroyed.set(true)
        bannerAd = null
        listener = null
    }
}
