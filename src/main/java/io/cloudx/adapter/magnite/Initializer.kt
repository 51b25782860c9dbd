/*
 * Starts the Magnite SDK and reports the outcome to a CloudX listener. An AtomicBoolean guards the
 * work: the first caller claims it and later callers get onInitialized at once. A missing site ID
 * releases the claim so that a later call can retry. The flag is exposed through isInitialized,
 * which MagniteAdViewAdapter.load checks before it requests an ad.
 */
package io.cloudx.adapter.magnite

import androidx.annotation.Keep

import com.magnite.sdk.adsbase.MagniteSDK

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : CloudXAdapterInitializer() {

    private val initialized = AtomicBoolean(false)

    val isInitialized: Boolean get() = initialized.get()

    override val initThreadRequirement: CloudXAdapterThreadRequirement
        get() = CloudXAdapterThreadRequirement.MAIN

    override fun initialize(params: CloudXAdapterInitParams) {
        val logger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras
        val testMode = params.testMode
        val listener = params.listener

        // compareAndSet lets exactly one caller through, and a second call made while the first is
        // still running also gets onInitialized.
        if (!initialized.compareAndSet(false, true)) {
            logger.d("Magnite SDK already initialized")
            listener.onInitialized()
            return
        }

        // Prefer siteId, fall back to the app ID from the server extras.
        val siteId = serverExtras.getString("siteId") ?: serverExtras.getMagniteAppId()
        if (siteId.isNullOrEmpty()) {
            // Releasing the flag keeps isInitialized false, so a later initialize can retry with
            // corrected extras.
            initialized.set(false)
            val errorMessage = "Magnite site ID / app ID not found in init data"
            logger.e(errorMessage)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        val accountId = serverExtras.getString("accountId")
        logger.d("Initializing Magnite SDK with appId: $siteId, accountId: ${accountId ?: "(not provided)"}")

        MagniteSDK.setTestAdsEnabled(testMode)

        MagniteSDK.enableMediationMode(context.applicationContext, "CloudX", AdapterVersionName)

        val initBuilder = MagniteSDK.initParams(context.applicationContext, siteId)
            .apply {
                if (!accountId.isNullOrEmpty()) {
                    setAccountId(accountId)
                }
            }

        initBuilder.setCallback {
            logger.d("Magnite SDK v${MagniteSDK.getVersion()} init callback received")
        }.init()

        // The callback given to setCallback only logs, so success is reported as soon as init()
        // returns.
        logger.d("Magnite SDK init called, treating as initialized (optimistic)")
        listener.onInitialized()
    }
}
