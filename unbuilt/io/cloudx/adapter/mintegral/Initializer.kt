package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mintegral SDK initializer.
 * Uses Mintegral SDK v17.1.71.
 */
@Keep
public object Initializer : CloudXAdapterInitializer() {
    
    internal val initialized = AtomicBoolean(false)

    /**
     * Steps run in order: return early if already initialized, validate both keys, then set the
     * debug flag and channel code before init reads them.
     */
    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras
        val testMode = params.testMode

        // Check if already initialized
        if (isMintegralSdkInitialized()) {
            // Reports success at once so a repeated call does not run SDK init again.
            logger.d("Mintegral SDK already initialized")
            listener.onInitialized()
            return
        }

        // Extract appId and appKey from serverExtras
        val appId = serverExtras.getMintegralAppId()
        val appKey = serverExtras.getMintegralAppKey()

        // Validate required fields
        if (appId.isNullOrEmpty()) {
            val error = "Mintegral appId is null or empty"
            logger.e(error)
            listener.onInitializationFailed(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(error))
            return
        }

        // appId is checked first, so when both are missing only the appId error is reported.
        if (appKey.isNullOrEmpty()) {
            val error = "Mintegral appKey is null or empty"
            logger.e(error)
            listener.onInitializationFailed(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(error))
            return
        }

        // Enable debug mode if testMode is true
        MBridgeConstans.DEBUG = testMode
        
        // Set channel code before SDK initialization
        setChannelCode(logger)
        
        // Initialize Mintegral SDK using Mintegral's initialization API
        val mbridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        
        logger.d("Initializing Mintegral SDK v${MetadataProvider.networkSdkVersion} with appId: $appId, testMode: $testMode")
        
        val configurationMap = mbridgeSDK.getMBConfigurationMap(appId, appKey)
        
        // The application context is passed, so the SDK is never handed the caller's possibly
        // short-lived context.
        mbridgeSDK.init(
            configurationMap,
            context.applicationContext,
            object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    logger.d("Mintegral SDK v${MetadataProvider.networkSdkVersion} initialized successfully")
                    // The flag is set before the listener runs, so a read from inside the callback
                    // sees true. A failed init never sets it, so a later call retries.
                    initialized.set(true)
                    listener.onInitialized()
                }

                override fun onInitFail(errorMsg: String?) {
                    // A null message becomes fixed text, so the reported error always has one.
                    val error = errorMsg ?: "Unknown initialization error"
                    logger.e("Mintegral SDK failed to initialize: $error")
                    val initError = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(error)
                    listener.onInitializationFailed(initError)
                }
            })
    }
    
    /**
     * Sets the channel code of the Mintegral SDK.
     * Uses reflection to access internal Mintegral code, which is wrapped in a try-catch
     * to prevent crashes if the SDK structure changes.
     */
    private fun setChannelCode(logger: CloudXLogger) {
        // Any Throwable, including a missing class or method, is logged as a warning and init
        // continues.
        try {
            val aaClass = Class.forName("com.mbridge.msdk.foundation.same.net.Aa")
            val bMethod = aaClass.getDeclaredMethod("b", String::class.java)
            bMethod.isAccessible = true
            // The method is invoked with a null target, so it must be static.
            bMethod.invoke(null, "Y+H6DFttYrPQYcIAicKwJQKQYrN=")
            logger.d("Channel code set successfully")
        } catch (e: Throwable) {
            // Catch Throwable (not just Exception) to handle NoClassDefFoundError, etc.
            logger.w("Failed to set channel code: ${e.message}")
            // Continue initialization even if this fails
        }
    }
}
