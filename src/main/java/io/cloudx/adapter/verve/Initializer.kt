/*
 * Initializes the HyBid SDK from the app token in the server extras and reports success or failure
 * to the CloudX listener. An atomic flag stops HyBid from being initialized again once a call has
 * claimed it. isInitialized combines that flag with HyBid's own state, and the banner adapter
 * checks it before loading.
 */
package io.cloudx.adapter.verve

import android.app.Application
import androidx.annotation.Keep
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import java.util.concurrent.atomic.AtomicBoolean
import net.pubnative.lite.sdk.HyBid

@Keep
object Initializer : CloudXAdapterInitializer() {
    private val initialized = AtomicBoolean(false)

    /**
     * This is true only when this object claimed initialization and HyBid also reports itself
     * ready.
     */
    fun isInitialized(): Boolean = initialized.get() && HyBid.isInitialized()

    override fun initialize(params: CloudXAdapterInitParams) {
        val logger = params.logger
        val listener = params.listener
        val appToken = params.serverExtras.getVerveAppToken()

        if (appToken.isNullOrBlank()) {
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Missing app token")
            )
            return
        }

        val application = params.context.applicationContext as? Application
        if (application == null) {
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError("Application context is required")
            )
            return
        }

        // The flag is claimed before HyBid.initialize runs, so any later call reports success at
        // once without calling HyBid again.
        if (!initialized.compareAndSet(false, true)) {
            logger.d("SDK already initialized")
            listener.onInitialized()
            return
        }

        HyBid.setTestMode(params.testMode)
        HyBid.initialize(appToken, application)
        if (HyBid.isInitialized()) {
            logger.d("SDK initialized")
            listener.onInitialized()
        } else {
            // Releasing the flag after HyBid fails lets a later call retry the whole
            // initialization.
            initialized.set(false)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError("SDK initialization failed")
            )
        }
    }

    override val initThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.MAIN
}
