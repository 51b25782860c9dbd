/*
 * Tests the DigitalTurbine setup: Initializer, PrivacyHandler and MetadataProvider. Initializer
 * keeps its outcome in static state, the started and completed flags and a pending list. The
 * @Before hook clears these through reflection so every test starts uninitialized. The first
 * initialize call reports only after settle(), and the outcome, success or failure, is then
 * replayed to every later caller. Privacy settings and the stored TCF string are written into
 * statics on InneractiveAdManager, which the test reads back directly.
 */
package io.cloudx.adapter.digitalturbine

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SetupJobsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The Initializer caches its result for the process and has no test hook: its gate is reopened here. */
    @Before
    fun resetInitializer() {
        // Fields are looked up by name and read with get(null), so they must stay static and keep
        // these names, or this setup fails before each test.
        listOf("started", "completed").forEach { name ->
            (Initializer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        }
        (Initializer::class.java.getDeclaredField("pending").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    /**
     * Returns the recorder so the caller can check what was reported, both before and after
     * settle().
     */
    private fun init(appId: String) = recorder<CloudXAdapterInitListener>().also {
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("appID", appId) }, false, "1.0", it.listener, testLogger))
    }

    @Test
    fun initializesOnceAndReplays() {
        val first = init("app-1")
        // The first call reports nothing synchronously, and onInitialized appears only after
        // settle().
        assertEquals(emptyList<String>(), first.names)
        settle()
        assertEquals(listOf("onInitialized"), first.names)
        assertEquals("app-1", InneractiveAdManager.appId)
        assertEquals("CloudX", InneractiveAdManager.mediationName)
        assertEquals("8.4.5.0", InneractiveAdManager.mediationVersion)
        // Once initialization has completed, a second call reports onInitialized at once with no
        // settle. Its different app id is ignored, and appId stays "app-1".
        assertEquals(listOf("onInitialized"), init("app-2").names)
        assertEquals("app-1", InneractiveAdManager.appId)
    }

    @Test
    fun blankAppIdFailsForEveryLaterCaller() {
        // A blank app id fails synchronously with ADAPTER_INVALID_SERVER_EXTRAS.
        val first = init("")
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (first.args("onInitializationFailed")[0] as CloudXError).code)
        // The failure is kept: a later caller with a valid id gets the same error code after
        // settle(), and initialization is not tried again.
        val later = init("app-1")
        settle()
        assertEquals(listOf("onInitializationFailed"), later.names)
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (later.args("onInitializationFailed")[0] as CloudXError).code)
    }

    @Test
    fun privacyReachesTheSdk() {
        // Writes the TCF string under the IAB TCF key IABTCF_TCString in the app's default
        // SharedPreferences, so the handler can read it from there.
        activity.getSharedPreferences("${activity.packageName}_preferences", Context.MODE_PRIVATE)
            .edit().putString("IABTCF_TCString", "CO-tcf").commit()
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, true), testLogger))
        assertEquals(true, InneractiveAdManager.gdprConsent)
        assertEquals("CO-tcf", InneractiveAdManager.gdprConsentString)
        assertEquals("1YY-", InneractiveAdManager.usPrivacyString)
        // Only the second flag changes, from true to false, and the third character of the US
        // privacy string moves from Y to N ("1YY-" to "1YN-"). A null first flag clears
        // gdprConsent back to null.
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(null, false), testLogger))
        assertNull(InneractiveAdManager.gdprConsent)
        assertEquals("1YN-", InneractiveAdManager.usPrivacyString)
    }

    @Test
    fun metadataNamesTheVersions() {
        // The adapter version is the network SDK version with a fourth part added.
        assertEquals("8.4.5.0", MetadataProvider.adapterVersion)
        assertEquals("8.4.5", MetadataProvider.networkSdkVersion)
        assertEquals(4_001_001, MetadataProvider.minimumSdkVersionCode)
    }
}
