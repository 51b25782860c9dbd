/*
 * Reads the Mintegral SDK object's private init-state fields by reflection, so callers can tell
 * whether initialization is running or finished. It returns null whenever a field can't be found
 * or read. A field that is found is cached, so later calls skip the search.
 */
package io.cloudx.adapter.mintegral

import com.mbridge.msdk.MBridgeSDK
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Default reflection-based probe for Mintegral foreign-init detection.
 * Reflects on `isInitStarted` and `sdkInited` fields of [com.mbridge.msdk.MBridgeSDK].
 * Field references are cached in volatile fields with [fieldResolveLock] synchronization.
 */
internal class DefaultMintegralForeignInitProbe : MintegralForeignInitProbe {

    @Volatile private var initStartedField: Field? = null
    @Volatile private var sdkInitedField: Field? = null
    private val fieldResolveLock = Any()

    override fun isInitInFlight(sdk: MBridgeSDK): Boolean? {
        val field = resolveField(sdk, "isInitStarted") { initStartedField }
            ?: return null
        // Null here means the state is unknown, not false.
        return runCatching { field.getBoolean(sdk) }.getOrElse { null }
    }

    override fun isSdkInited(sdk: MBridgeSDK): Boolean? {
        val field = resolveField(sdk, "sdkInited") { sdkInitedField }
            ?: return null
        // The field is expected to hold an AtomicBoolean, and any other type yields null.
        return runCatching { (field.get(sdk) as? AtomicBoolean)?.get() }.getOrElse { null }
    }

    private fun resolveField(sdk: MBridgeSDK, name: String, cached: () -> Field?): Field? =
        cached() ?: synchronized(fieldResolveLock) {
            // The cache is checked again inside the lock, so threads racing here resolve the field
            // only once. The search starts at the runtime class, walks up each superclass, and
            // takes the first class that declares the name.
            cached() ?: generateSequence(sdk.javaClass, Class<*>::getSuperclass)
                .mapNotNull { cls ->
                    runCatching {
                        cls.getDeclaredField(name).apply { isAccessible = true }
                    }.getOrNull()
                }
                .firstOrNull()
                .also {
                    // A failed lookup caches null, so the search runs again on the next call.
                    when (name) {
                        "isInitStarted" -> initStartedField = it
                        "sdkInited" -> sdkInitedField = it
                    }
                }
        }
}
