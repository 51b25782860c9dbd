/*
 * Starts the InMobi SDK for the CloudX adapter and reports the result through the listener in the
 * init params. It stores the partner name from the server extras and returns success at once if
 * the SDK is already running. It fails with an invalid-server-extras error when the account ID is
 * null or empty. Otherwise it sets the log level from test mode and calls InMobi init with the
 * application context, and the SDK callback later reports success or failure.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError

@Keep
object Initializer : CloudXAdapterInitializer() {

    /**
     * Volatile, so a value written during initialize is visible to other threads that read it
     * without locking.
     */
    @Volatile
    var partnerName: String? = null
        private set

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener: CloudXAdapterInitListener = params.listener
        val logger: CloudXLogger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras
        val testMode = params.testMode
        // This is set before the already-initialized check, so a repeated call still refreshes the
        // partner name even though it returns early.
        partnerName = getInMobiPartnerName(serverExtras = serverExtras)
        if (InMobiSdk.isSDKInitialized()) {
            logger.d("InMobi SDK already initialized")
            listener.onInitialized()
            return
        }
        val accountId = getInMobiAccountId(serverExtras = serverExtras)
        if (accountId.isNullOrEmpty()) {
            val message = "InMobi account ID is null or empty"
            logger.e(message)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(message)
            )
            return
        }
        val placementIds = getInMobiPlacementIds(serverExtras = serverExtras)
        logger.d("Initializing InMobi SDK with account id: $accountId")
        logger.d("Partner name (tp): ${partnerName ?: "nil"}")
        logger.d("Placement IDs: ${placementIds ?: "nil"}")
        // Test mode turns on InMobi debug logging; otherwise only errors are logged.
        val logLevel = if (testMode) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.ERROR
        InMobiSdk.setLogLevel(logLevel)
        InMobiSdk.init(
            context.applicationContext,
            accountId,
            null,
            object : SdkInitializationListener {
                // A null error means success; any other error's message is wrapped as an adapter
                // initialization error for the listener.
                override fun onInitializationComplete(error: Error?) {
                    if (error == null) {
                        logger.d("InMobi SDK v${InMobiSdk.getVersion()} initialized successfully")
                        listener.onInitialized()
                    } else {
                        logger.e("InMobi SDK failed to initialize: ${error.message}")
                        listener.onInitializationFailed(
                            CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(error.message)
                        )
                    }
                }
            }
        )
    }
}
