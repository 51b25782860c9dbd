/*
 * Starts the Unity Ads SDK once per process and reports the outcome to the CloudX listener. Two
 * atomic flags guard the flow: initialized short-circuits later calls with success, and
 * initializing lets only one caller start the SDK while concurrent callers fail at once. The game
 * ID comes from the server extras, and the SDK is configured with test mode and CloudX mediation
 * info. The completion callback updates both flags before notifying the listener.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import com.unity3d.ads.InitializationConfiguration
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Initializes the Unity Ads SDK.
 */
@Keep
object Initializer : CloudXAdapterInitializer() {

    /**
     * Set only after Unity Ads reports success, and cleared again on failure so a later call can
     * retry.
     */
    private val initialized = AtomicBoolean(false)
    private val initializing = AtomicBoolean(false)

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val serverExtras = params.serverExtras
        val testMode = params.testMode

        if (initialized.get()) {
            logger.d("Unity Ads SDK already initialized")
            listener.onInitialized()
            return
        }

        // compareAndSet checks and claims in one atomic step: of two simultaneous callers, one
        // proceeds and the other gets ADAPTER_INITIALIZATION_ERROR rather than waiting for the
        // first caller's result.
        if (!initializing.compareAndSet(false, true)) {
            val message = "Unity Ads SDK initialization already in progress"
            logger.d(message)
            listener.onInitializationFailed(
                toCloudXError(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, message)
            )
            return
        }

        val gameId = getUnityAdsGameId(serverExtras)
        if (gameId.isNullOrEmpty()) {
            // Releases the claim taken above, since no SDK call follows; without this, every later
            // attempt would be reported as already in progress.
            initializing.set(false)
            val message = "Unity Ads game ID is null or empty"
            logger.e(message)
            listener.onInitializationFailed(
                toCloudXError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, message)
            )
            return
        }

        logger.d("Initializing Unity Ads SDK with game id: $gameId")

        val mediationInfo = MediationInfo(
            "cloudx",
            params.sdkVersion,
            AdapterVersion
        )

        val initConfig = InitializationConfiguration.Builder(gameId)
            .withTestMode(testMode)
            .withMediationInfo(mediationInfo)
            .build()

        UnityAds.initialize(initConfig) { error ->
            if (error == null) {
                logger.d("Unity Ads SDK v${UnityAds.getVersion()} initialized successfully")
                initialized.set(true)
                initializing.set(false)
                listener.onInitialized()
            } else {
                val message = error.message
                logger.e("Unity Ads SDK failed to initialize: $message")
                initialized.set(false)
                initializing.set(false)
                listener.onInitializationFailed(
                    toCloudXError(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, message)
                )
            }
        }
    }
}
