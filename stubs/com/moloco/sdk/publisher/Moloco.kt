// Stand-in for the Moloco SDK (com.moloco.sdk.publisher): only the members the adapters call. Not the real SDK.
package com.moloco.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.publisher.privacy.MolocoPrivacy

class MediationInfo(val name: String)

enum class Initialization { SUCCESS, FAILURE }

class MolocoInitStatus(val initialization: Initialization, val description: String)

interface MolocoInitializationListener {
    fun onMolocoInitializationStatus(initStatus: MolocoInitStatus)
}

interface MolocoBidTokenListener {
    fun onBidTokenResult(bidToken: String, error: MolocoAdError.ErrorType?)
}

private val main = Handler(Looper.getMainLooper())

internal fun post(block: () -> Unit) {
    main.post(block)
}

internal fun log(message: String) = println("[moloco sdk] $message")

object Moloco {
    /** What the last successful init was given, null before; a test may reset it. */
    @JvmStatic
    var initParams: MolocoInitParams? = null
    private var initFailed = false

    fun isInitialized(): Boolean = initParams != null

    /** A blank app key fails through the listener; any other key initializes the SDK. */
    fun initialize(initParams: MolocoInitParams, listener: MolocoInitializationListener) {
        // Any non-blank key succeeds here with no request, unlike the Moloco SDK, which checks the
        // key with its server and can fail for one it does not know.
        val ok = initParams.appKey.isNotBlank()
        log("initialize appKey=${initParams.appKey} mediation=${initParams.mediationInfo.name}")
        post {
            initFailed = !ok
            if (ok) this.initParams = initParams
            listener.onMolocoInitializationStatus(
                if (ok) MolocoInitStatus(Initialization.SUCCESS, "Initialized")
                else MolocoInitStatus(Initialization.FAILURE, "App key is blank")
            )
        }
    }

    /** The token encodes the init inputs and the privacy settings; there is none before init. */
    fun getBidToken(context: Context, listener: MolocoBidTokenListener) {
        val params = initParams
        val privacy = MolocoPrivacy.privacySettings
        val token = params?.let {
            "appKey=${it.appKey};mediation=${it.mediationInfo.name};app=${context.packageName};" +
                "consent=${privacy.isUserConsent};doNotSell=${privacy.isDoNotSell}"
        }
        post {
            if (token == null) listener.onBidTokenResult("", MolocoAdError.ErrorType.AD_SIGNAL_COLLECTION_FAILED)
            else listener.onBidTokenResult(Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP), null)
        }
    }

    fun createBanner(placementId: String, tag: String? = null, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(placementId, callback) { Banner(it, placementId, "320x50") }

    fun createMREC(placementId: String, tag: String? = null, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(placementId, callback) { Banner(it, placementId, "300x250") }

    fun createInterstitial(placementId: String, tag: String? = null, callback: (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit) =
        create(placementId, callback) { InterstitialAd(placementId) }

    fun createRewardedInterstitial(
        placementId: String,
        tag: String? = null,
        callback: (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(placementId, callback) { RewardedInterstitialAd(placementId) }

    fun createNativeAd(placementId: String, tag: String? = null, callback: (NativeAd?, MolocoAdError.AdCreateError?) -> Unit) =
        create(placementId, callback) { NativeAd(it, placementId) }

    private fun <T> create(placementId: String, callback: (T?, MolocoAdError.AdCreateError?) -> Unit, make: (Context) -> T) = post {
        val context = initParams?.appContext
        when {
            initFailed -> callback(null, MolocoAdError.AdCreateError.SDK_INIT_FAILED)
            context == null -> callback(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED)
            placementId.isBlank() -> callback(null, MolocoAdError.AdCreateError.UNABLE_TO_CREATE_AD)
            else -> callback(make(context), null)
        }
    }
}
