// Stand-in for the CloudX host SDK (io.cloudx.sdk): only the members the adapters use. Not the real SDK.
package io.cloudx.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/** Prints each line on stdout, tagged. */
open class CloudXLogger(private val tag: String = "CloudX") {
    open fun d(message: String) = println("D/$tag: $message")
    open fun i(message: String) = println("I/$tag: $message")
    open fun w(message: String, throwable: Throwable? = null) = println("W/$tag: $message" + (throwable?.let { " ($it)" } ?: ""))
    open fun e(message: String, throwable: Throwable? = null) = println("E/$tag: $message" + (throwable?.let { " ($it)" } ?: ""))
    override fun toString(): String = "CloudXLogger($tag)"
}

enum class CloudXErrorCode(val description: String) {
    ADAPTER_INVALID_SERVER_EXTRAS("Invalid server extras"),
    ADAPTER_INTERNAL_ERROR("Adapter internal error"),
    ADAPTER_NOT_INITIALIZED("Adapter not initialized"),
    ADAPTER_AD_NOT_READY("Ad not ready"),
    ADAPTER_NO_FILL("No fill"),
    ADAPTER_INITIALIZATION_ERROR("Initialization error"),
    ADAPTER_INVALID_LOAD_STATE("Invalid load state"),
    ADAPTER_INVALID_CONFIGURATION("Invalid configuration"),
    ADAPTER_DISPLAY_FAILED("Display failed"),
    ADAPTER_BAD_REQUEST("Bad request"),
    ADAPTER_AD_EXPIRED("Ad expired"),
    ADAPTER_NO_CONNECTION("No connection"),
    ADAPTER_TIMEOUT("Timeout"),
    ADAPTER_SERVER_ERROR("Server error"),
    ADAPTER_MISSING_NATIVE_AD_ASSETS("Missing native ad assets"),
    ADAPTER_WEBVIEW_ERROR("WebView error"),
    ADAPTER_AD_FREQUENCY_CAPPED("Frequency capped"),
    ADAPTER_MISSING_ACTIVITY("Missing activity"),
    ADAPTER_REWARD_ERROR("Reward error"),
    LOAD_FAILED("Load failed"),
}

data class CloudXError(val code: CloudXErrorCode, val message: String? = null, val cause: Throwable? = null)

fun CloudXErrorCode.toCloudXError(description: String? = null, cause: Throwable? = null): CloudXError =
    CloudXError(this, description, cause)

@JvmName("cloudXErrorOf")
fun toCloudXError(code: CloudXErrorCode, description: String? = null, cause: Throwable? = null): CloudXError =
    CloudXError(code, description, cause)

enum class CloudXAdFormat { BANNER, MREC, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN }

data class CloudXReward(val label: String = "reward", val amount: Int = 1)

/** The privacy choices the host passes on; the adapters read them under both pairs of names. */
data class CloudXPrivacySettings(
    val manualHasUserConsent: Boolean? = null,
    val manualIsDoNotSell: Boolean? = null,
) {
    val hasUserConsent: Boolean? get() = manualHasUserConsent
    val isDoNotSell: Boolean? get() = manualIsDoNotSell
}

data class CloudXNativeAdImage(val drawable: Drawable? = null, val uri: Uri? = null)

interface CloudXNativeAd {
    val title: String?
    val advertiser: String?
    val body: String?
    val callToAction: String?
    val starRating: Double?
    val icon: CloudXNativeAdImage?
    val mainImage: CloudXNativeAdImage?
    val mediaView: View?
    val optionsView: View?
    val mediaContentAspectRatio: Float
    val isExpired: Boolean
    val isVideoContent: Boolean get() = false
    val videoDuration: Double get() = 0.0
    fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean
}

/** The host's native ad container: a FrameLayout with a slot for each asset view. */
open class CloudXNativeAdView(context: Context) : FrameLayout(context) {
    var mainView: View? = null
    var titleView: View? = null
    var bodyView: View? = null
    var advertiserView: View? = null
    var callToActionView: View? = null
    var iconView: ImageView? = null
    var starRatingContentViewGroup: ViewGroup? = null
    var mediaContentViewGroup: ViewGroup? = null
}
