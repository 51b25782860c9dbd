package io.cloudx.adapter.mintegral

import com.mbridge.msdk.MBridgeSDK

/**
 * Tells whether another component's Mintegral init is in flight or done; null means unknown.
 */
internal interface MintegralForeignInitProbe {
    fun isInitInFlight(sdk: MBridgeSDK): Boolean?
    fun isSdkInited(sdk: MBridgeSDK): Boolean?
}
