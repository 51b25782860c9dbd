/*
 * Starts the TaurusX SDK with the app ID from server extras and reports success or failure to the
 * CloudX listener. All of the work runs under a lock on this object, and the initialized flag is
 * set after init, so any later call reports success at once.
 */
package io.cloudx.adapter.taurusx

import androidx.annotation.Keep
import com.taurusx.tax.api.TaurusXAds
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : CloudXAdapterInitializer() {
    /**
     * Read by the early-return check below, and set there too when TaurusX was already started by
     * other code.
     */
    internal val initialized = AtomicBoolean(false)

    override fun initialize(params: CloudXAdapterInitParams) {
        synchronized(this) {
            val logger = params.logger
            val listener = params.listener
            val context = params.context
            val serverExtras = params.serverExtras

            // Either flag counts, so a repeated call never runs setup again and still calls
            // onInitialized.
            if (initialized.get() || TaurusXAds.isInitialized()) {
                logger.d("TaurusX SDK already initialized")
                initialized.set(true)
                listener.onInitialized()
                return
            }

            val appId = serverExtras.getTaurusXAppId()
            if (appId.isNullOrEmpty()) {
                val errorMsg = "TaurusX appID is null or empty"
                logger.e(errorMsg)
                listener.onInitializationFailed(
                    CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                        errorMsg
                    )
                )
                return
            }

            // Set test mode before initialization
            TaurusXAds.setTestMode(params.testMode)

            // Set mediation channel to CloudX
            TaurusXAds.setChannel(TaurusXChannel)

            logger.d("Initializing TaurusX SDK v1.18.7 with appID: $appId, testMode: ${params.testMode}")

            // Initialize SDK
            TaurusXAds.init(
                context.applicationContext,
                appId
            )

            initialized.set(true)
            listener.onInitialized()
        }
    }
}
