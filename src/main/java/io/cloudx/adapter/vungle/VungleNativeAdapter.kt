package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * Adapter that handles the lifecycle of native ads from Vungle within the CloudX ecosystem.
 *
 * This adapter is responsible for managing the loading, tracking, and destruction of Vungle
 * native ad instances. It bridges CloudX native ad callbacks with Vungle's SDK-specific events.
 *
 * @param context Context for accessing Vungle ad objects and services.
 * @param serverExtras Bundle containing additional metadata required for ad initialization.
 * @param adm CloudX Ad Markup containing essential ad output.
 * @param listener Listener for native ad-related events such as load, failure, clicks, and impressions.
 * @param logger Logger for logging adapter-specific messages and errors.
 */
@VisibleForTesting
internal class VungleNativeAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXNativeAdAdapter(), NativeAdListener {

    /**
     * Volatile so a null written by destroy() is visible to Vungle callbacks that may run on
     * another thread.
     */
    @Volatile
    private var listener: CloudXNativeAdAdapterListener? = listener

    /**
     * Null means no load has started or the adapter was destroyed. onAdLoaded and the isCurrentAd
     * check use this reference's identity.
     */
    @Volatile
    private var nativeAd: NativeAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // The placement is checked before SDK initialization, so a missing placement is reported
        // as invalid server extras even when the SDK is also not initialized.
        val placementId = getVunglePlacementId(serverExtras)

        if (placementId.isNullOrEmpty()) {
            logger.e("Vungle placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Vungle placement ID is null or empty",
                )
            )
            return
        }

        if (!VungleAds.isInitialized()) {
            logger.e("Vungle SDK not initialized")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Vungle SDK not initialized",
                )
            )
            return
        }

        logger.d("Loading native ad for Vungle placement: $placementId")

        // Create placement-bound instance and assign listener before load().
        val ad = NativeAd(context, placementId).also { ad ->
            nativeAd = ad
            ad.adListener = this
        }

        // Completion arrives through this adapter's onAdLoaded or onAdFailedToLoad.
        ad.load(adm)
    }

    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)

        logger.d("Destroying native ad for Vungle placement: $placementId")

        // Detach listener and clear references immediately to prevent late callbacks.
        nativeAd?.let {
            it.adListener = null
            it.unregisterView()
        }

        // Clearing this makes isCurrentAd false for any wrapper already handed out, and makes a late
        // onAdLoaded report no fill.
        nativeAd = null
        listener = null
    }

    // region NativeAdListener

    override fun onAdLoaded(baseAd: BaseAd) {
        // Read once so the check and the wrapper below see the same instance even if destroy()
        // runs concurrently.
        val ad = nativeAd

        // nativeAd could have been destroyed just before this callback and could have been set to null.
        if (null == ad || ad !== baseAd) {
            // A callback from a replaced instance (identity differs) is also reported as no fill
            // rather than delivered.
            logger.w("Vungle onAdLoaded fired but native ad reference lost — treating as no fill")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                    "Vungle onAdLoaded fired without a matching native ad reference",
                )
            )
            return
        }

        logger.d("Vungle native ad loaded for placement: ${baseAd.placementId}")

        // Wrap Vungle API in our class so it could be used from activities directly.
        // We provide the callback for invalidation checks when destroy() is called.
        val nativeAdImpl = VungleCloudXNativeAd(
            vungleNativeAd = ad,
            vungleMediaView = MediaView(context),
            logger = logger,
            isCurrentAd = { nativeAd == ad },
        )

        // The creative id from Vungle travels with the load result as bid extras.
        listener?.onNativeAdLoaded(nativeAdImpl, extraInfo = vungleCreativeIdExtras(baseAd))
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        logger.e(
            "Vungle native ad failed to load for ${baseAd.placementId}: " +
                    "${adError.errorMessage} (${adError.code})"
        )

        listener?.onAdError(adError.convertToCloudXError())
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        logger.e(
            "Vungle native ad failed to play for ${baseAd.placementId}: " +
                    "${adError.errorMessage} (${adError.code})"
        )

        // Play failures are flagged as impression-stage errors, unlike load failures.
        listener?.onAdError(adError.convertToCloudXError(true))
    }

    override fun onAdImpression(baseAd: BaseAd) {
        logger.d("Vungle native ad impression for ${baseAd.placementId}")

        listener?.onAdImpression()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        logger.d("Vungle native ad clicked for ${baseAd.placementId}")

        listener?.onAdClicked()
    }

    // Optional Vungle callbacks, log only
    override fun onAdStart(baseAd: BaseAd) {
        logger.d("Vungle native ad start for ${baseAd.placementId}")
    }

    override fun onAdEnd(baseAd: BaseAd) {
        logger.d("Vungle native ad end for ${baseAd.placementId}")
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        logger.d("Vungle native ad left application for ${baseAd.placementId}")
    }

// endregion
}
