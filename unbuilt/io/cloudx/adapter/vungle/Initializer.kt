/*
 * Starts the Vungle SDK with the app ID read from server extras and reports the result through the
 * CloudX init listener. A shared flag, set only in Vungle's success callback, lets later calls go
 * straight to onInitialized without touching the SDK. A missing or empty app ID fails at once with
 * an invalid-server-extras error, before any SDK call. The flag changes only when a callback
 * arrives, so every call made while an init is still pending reaches VungleAds.init again.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : CloudXAdapterInitializer {

    /**
     * Internal, so it is visible across the module. An init error sets it to false, so the next
     * initialize call starts over.
     */
    internal val initialized = AtomicBoolean(false)

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras
        // Check if already initialized
        if (initialized.get()) {
            logger.d("Vungle SDK already initialized")
            listener.onInitialized()
            return
        }
        // Get app ID from server extras
        val appId = getVungleAppId(serverExtras)
        if (appId.isNullOrEmpty()) {
            val errorMessage = "Vungle app ID is null or empty"
            logger.e(errorMessage)
            val cloudXError = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            listener.onInitializationFailed(cloudXError)
            return
        }
        logger.d("Initializing Vungle SDK with app id: ${appId}")
        // These callbacks run after initialize has returned. A failure turns Vungle's error
        // message into an initialization-error CloudXError.
        val initListener = object : InitializationListener {
            override fun onSuccess() {
                logger.d("Vungle SDK v${VungleAds.getSdkVersion()} initialized successfully")
                initialized.set(true)
                listener.onInitialized()
            }

            override fun onError(vungleError: VungleError) {
                initialized.set(false)
                logger.e("Vungle SDK failed to initialize: ${vungleError.errorMessage}")
                val cloudXError = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                    vungleError.errorMessage
                )
                listener.onInitializationFailed(cloudXError)
            }
        }
        // Initialize Vungle SDK
        VungleAds.init(context.applicationContext, appId, initListener)
    }
}
