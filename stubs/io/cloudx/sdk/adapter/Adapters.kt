// Stand-in for the CloudX host SDK's adapter API (io.cloudx.sdk.adapter): only the members the adapters use.
package io.cloudx.sdk.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.CloudXReward

enum class CloudXAdapterThreadRequirement { MAIN, BACKGROUND, ANY }

class CloudXAdapterAdFormat private constructor(val name: String) {
    override fun toString() = name

    companion object {
        val BANNER = CloudXAdapterAdFormat("BANNER")
        val MREC = CloudXAdapterAdFormat("MREC")
        val INTERSTITIAL = CloudXAdapterAdFormat("INTERSTITIAL")
        val REWARDED = CloudXAdapterAdFormat("REWARDED")
        val APP_OPEN = CloudXAdapterAdFormat("APP_OPEN")
        val NATIVE = CloudXAdapterAdFormat("NATIVE")
        val NATIVE_BANNER = CloudXAdapterAdFormat("NATIVE_BANNER")
        val NATIVE_MREC = CloudXAdapterAdFormat("NATIVE_MREC")
        val NATIVE_REEL = CloudXAdapterAdFormat("NATIVE_REEL")

        fun names(vararg formats: CloudXAdapterAdFormat): ArrayList<String> = formats.mapTo(ArrayList()) { it.name }
    }
}

data class CloudXAdViewSize(val w: Int, val h: Int) {
    companion object {
        val standard = CloudXAdViewSize(320, 50)
        val MREC = CloudXAdViewSize(300, 250)
    }
}

class CloudXAdapterLoadParams
class CloudXAdapterShowParams(val activity: Activity)

// Initialization

interface CloudXAdapterInitListener {
    fun onInitialized()
    fun onInitializationFailed(error: CloudXError)
}

class CloudXAdapterInitParams(
    val context: Context,
    val serverExtras: Bundle,
    val testMode: Boolean,
    val sdkVersion: String,
    val listener: CloudXAdapterInitListener,
    val logger: CloudXLogger,
)

abstract class CloudXAdapterInitializer {
    open val initThreadRequirement: CloudXAdapterThreadRequirement = CloudXAdapterThreadRequirement.MAIN
    abstract fun initialize(params: CloudXAdapterInitParams)
}

// Metadata

abstract class CloudXAdapterMetadataProvider {
    abstract val adapterVersion: String
    abstract val networkSdkVersion: String
    open val minimumSdkVersion: String = ""
    open val minimumSdkVersionCode: Int = 0
    open val adapterApiVersion: Int = 1
    open val extras: Bundle get() = Bundle()
}

// Privacy

class CloudXAdapterPrivacyParams(val context: Context, val settings: CloudXPrivacySettings, val logger: CloudXLogger)

abstract class CloudXAdapterPrivacyHandler {
    abstract fun updatePrivacySettings(params: CloudXAdapterPrivacyParams)
}

// Bid request extras

interface CloudXAdapterBidExtrasListener {
    fun onExtrasProvided(extras: Bundle)
    fun onExtrasProvided(extras: Map<String, String>) =
        onExtrasProvided(Bundle().apply { extras.forEach { (k, v) -> putString(k, v) } })
    fun onExtrasProvisionFailed(error: CloudXError)
}

class CloudXAdapterBidExtrasParams(
    val context: Context,
    val adFormat: CloudXAdFormat,
    val adUnitId: String,
    val serverExtras: Bundle,
    val sdkVersion: String,
    val listener: CloudXAdapterBidExtrasListener,
    val logger: CloudXLogger,
)

abstract class CloudXAdapterBidRequestExtrasProvider {
    open val extrasThreadRequirement: CloudXAdapterThreadRequirement = CloudXAdapterThreadRequirement.BACKGROUND
    abstract fun provideExtras(params: CloudXAdapterBidExtrasParams)
}

// Fullscreen ads: interstitial, rewarded, app open

interface CloudXInterstitialAdapterListener {
    fun onAdLoaded(extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
}

interface CloudXAppOpenAdapterListener : CloudXInterstitialAdapterListener

interface CloudXRewardedAdapterListener : CloudXInterstitialAdapterListener {
    fun onUserRewarded(reward: CloudXReward)
}

abstract class CloudXFullscreenAdapter {
    open val loadThreadRequirement: CloudXAdapterThreadRequirement = CloudXAdapterThreadRequirement.MAIN
    open val showThreadRequirement: CloudXAdapterThreadRequirement = CloudXAdapterThreadRequirement.MAIN
    abstract fun load(params: CloudXAdapterLoadParams)
    abstract fun show(params: CloudXAdapterShowParams)
    abstract fun isAdReady(): Boolean
    abstract fun destroy()
}

abstract class CloudXInterstitialAdapter : CloudXFullscreenAdapter()
abstract class CloudXRewardedAdapter : CloudXFullscreenAdapter()
abstract class CloudXAppOpenAdapter : CloudXFullscreenAdapter()

class CloudXInterstitialAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val sdkVersion: String,
    val listener: CloudXInterstitialAdapterListener,
    val logger: CloudXLogger,
)

class CloudXRewardedAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val sdkVersion: String,
    val reward: CloudXReward,
    val listener: CloudXRewardedAdapterListener,
    val logger: CloudXLogger,
)

class CloudXAppOpenAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val listener: CloudXAppOpenAdapterListener,
    val logger: CloudXLogger,
)

abstract class CloudXInterstitialAdapterFactory {
    abstract fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter
}

abstract class CloudXRewardedAdapterFactory {
    abstract fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter
}

abstract class CloudXAppOpenAdapterFactory {
    abstract fun create(params: CloudXAppOpenAdapterParams): CloudXAppOpenAdapter
}

// Banner and MREC

interface CloudXAdViewAdapterListener {
    fun onAdLoaded(adView: View, extras: Bundle? = null)
    fun onAdDisplayed()
    fun onAdImpression(extras: Bundle? = null)
    fun onAdClicked()
    fun onAdHidden()
    fun onAdExpanded()
    fun onAdCollapsed()
    fun onAdError(error: CloudXError)
}

class CloudXAdViewAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val adViewSize: CloudXAdViewSize,
    val sdkVersion: String,
    val listener: CloudXAdViewAdapterListener,
    val logger: CloudXLogger,
)

abstract class CloudXAdViewAdapter {
    open val loadThreadRequirement: CloudXAdapterThreadRequirement = CloudXAdapterThreadRequirement.MAIN
    abstract fun load(params: CloudXAdapterLoadParams)
    abstract fun destroy()
}

abstract class CloudXAdViewAdapterFactory {
    abstract fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter
}

// Native

interface CloudXNativeAdAdapterListener {
    fun onNativeAdLoaded(ad: CloudXNativeAd, extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdClicked()
    fun onAdClosed()
    fun onAdExpired()
    fun onAdError(error: CloudXError)
}

class CloudXNativeAdAdapterParams(
    val context: Context,
    val adm: String,
    val serverExtras: Bundle,
    val localExtras: Map<String, Any>,
    val sdkVersion: String,
    val listener: CloudXNativeAdAdapterListener,
    val logger: CloudXLogger,
)

abstract class CloudXNativeAdAdapter {
    abstract fun load(params: CloudXAdapterLoadParams)
    abstract fun destroy()
    open fun onAttachedToAdViewContainer() {}
}

abstract class CloudXNativeAdAdapterFactory {
    abstract fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter
}
