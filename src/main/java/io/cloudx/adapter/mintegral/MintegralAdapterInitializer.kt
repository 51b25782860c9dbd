/*
 * Reports whether the Mintegral SDK is ready: the Initializer flag is checked first, then the
 * SDK's plugin-load status, and any thrown exception counts as not ready.
 */
package io.cloudx.adapter.mintegral

import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory

fun mbridgeStatusCompleted(sdk: MBridgeSDK? = null) = runCatching {
    val instance = sdk ?: MBridgeSDKFactory.getMBridgeSDK()
    instance.status == MBridgeSDK.PLUGIN_LOAD_STATUS.COMPLETED
}.getOrDefault(false)

fun isMintegralSdkInitialized(): Boolean =
    Initializer.initialized.get() || mbridgeStatusCompleted()
