/*
 * Starts the Pangle SDK and reports the outcome to the CloudX init listener. An AtomicBoolean
 * records a successful init so later calls answer at once. Otherwise the app ID from server extras
 * is required, and a PAGConfig is built with mediation user data, test-mode logging and the ADX
 * id. PAGSdk.init then reports back through its callback.
 */
package io.cloudx.adapter.pangle

import androidx.annotation.Keep

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

@Keep
internal object Initializer : CloudXAdapterInitializer() {
    /**
     * This is set to true only in the success callback and back to false on failure, so a failed
     * init is tried again on the next call.
     */
    private val initialized = AtomicBoolean(false)

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val context = params.context
        val extras = params.serverExtras

        if (initialized.get()) {
            logger.d("Pangle SDK already initialized")
            listener.onInitialized()
            return
        }

        val appId = extras.getPangleAppId()
        // Without an app ID the SDK is never started, and the failure is reported as invalid
        // server extras.
        if (appId.isNullOrEmpty()) {
            val msg = "Pangle app ID is null or empty"
            logger.e(msg)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    msg
                )
            )
            return
        }

        logger.d("Initializing Pangle SDK with app id: $appId")

        // debugLog follows params.testMode, so Pangle debug logging is on only in test mode.
        val config = PAGConfig.Builder()
            .setUserData(pangleMediationUserData())
            .appId(appId)
            .debugLog(params.testMode)
            .setAdxId(PANGLE_ADX_ID)
            .supportMultiProcess(false)
            .build()

        // This passes the application context, which lives as long as the process, rather than the
        // caller's context.
        PAGSdk.init(
            context.applicationContext,
            config,
            object : PAGSdk.PAGInitCallback {
                override fun success() {
                    initialized.set(true)
                    logger.d("Pangle SDK v${PAGSdk.getSDKVersion()} initialized successfully")
                    listener.onInitialized()
                }

                override fun fail(code: Int, msg: String?) {
                    initialized.set(false)
                    logger.e("Pangle SDK failed to initialize: code=$code, message=$msg")
                    listener.onInitializationFailed(
                        CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                            "Pangle init failed: code=$code, message=$msg"
                        )
                    )
                }
            }
        )
    }
}
