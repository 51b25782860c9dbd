/*
 * Starts the Vungle SDK for the CloudX adapter and reports one outcome per call to the caller's
 * listener. A shared initialized flag skips SDK work once an init has succeeded. The flag is set
 * only from Vungle's success callback, so a call made while an init is still pending starts
 * another VungleAds.init. A missing app ID fails before any SDK call.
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
@Suppress("unused")
object Initializer : CloudXAdapterInitializer() {
    /**
     * Visible within the module. Being an AtomicBoolean, a value set from a Vungle callback thread
     * is seen by later initialize calls on other threads.
     */
    internal val initialized = AtomicBoolean(false)

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger

        // Once the flag is set, success is reported at once and the SDK is not touched again.
        if (initialized.get()) {
            logger.d("Vungle SDK already initialized")
            listener.onInitialized()
            return
        }

        val (context, serverExtras) = params.context to params.serverExtras
        val appId = getVungleAppId(serverExtras)

        // A null or empty app ID is reported as invalid server extras, and the method returns
        // before the integration name is set.
        if (appId.isNullOrEmpty()) {
            val errorMessage = "Vungle app ID is null or empty"
            logger.e(errorMessage)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        logger.d("Initializing Vungle SDK with app id: $appId")

        // Set Vungle SDK Integration Name for version identification
        VungleAds.setIntegrationName(
            "cloudx",
            MetadataProvider.adapterVersion
        )

        val vungleListener = object : InitializationListener {
            override fun onSuccess() {
                logger.d("Vungle SDK v${VungleAds.getSdkVersion()} initialized successfully")
                initialized.set(true)
                listener.onInitialized()
            }

            override fun onError(vungleError: VungleError) {
                // Clearing the flag means a later initialize call starts a fresh init instead of
                // short-circuiting.
                initialized.set(false)
                logger.e("Vungle SDK failed to initialize: ${vungleError.errorMessage}")
                val cloudXError = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                    vungleError.errorMessage
                )
                listener.onInitializationFailed(cloudXError)
            }
        }

        // The application context is passed, not whatever context the caller supplied, so a
        // short-lived Activity is not handed to the SDK.
        VungleAds.init(context.applicationContext, appId, vungleListener)
    }
}
