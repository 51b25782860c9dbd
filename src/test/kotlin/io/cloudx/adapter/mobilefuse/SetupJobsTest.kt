/*
 * Tests the MobileFuse adapter's setup side: Initializer, BidRequestExtrasProvider, PrivacyHandler
 * and MetadataProvider. Before each test the Initializer's state and the SDK's initialized flag
 * are both cleared, since each outlives a single test. The helpers make one call, settle, and
 * return the recorder for assertions on callback names and arguments.
 */
package io.cloudx.adapter.mobilefuse

import android.app.Activity
import android.os.Bundle
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetupJobsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun reset() {
        // Both resets are needed: the adapter's own state and the SDK flag.
        Initializer.__resetStateForTesting()
        MobileFuse.initialized = false
    }

    /**
     * Init gets empty server extras and still succeeds, so no keys are needed here.
     */
    private fun init(testMode: Boolean) = recorder<CloudXAdapterInitListener>().also {
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle(), testMode, "1.0", it.listener, testLogger))
        settle()
    }

    private fun extras() = recorder<CloudXAdapterBidExtrasListener>().also {
        BidRequestExtrasProvider.provideExtras(
            CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.BANNER, "unit", Bundle(), "1.0", it.listener, testLogger)
        )
        settle()
    }

    @Test
    fun initializesOnceAndTellsTheSdkItsModeAndAdapter() {
        assertEquals(listOf("onInitialized"), init(testMode = true).names)
        assertEquals(true, MobileFuseSettings.testMode)
        // The SDK is told the adapter name cloudx_bidding and AdapterVersion.
        assertEquals("cloudx_bidding" to AdapterVersion, MobileFuseSettings.sdkAdapterName to MobileFuseSettings.sdkAdapterVersion)
        // Already ready: answered at once, the first caller's test mode stays.
        assertEquals(listOf("onInitialized"), init(testMode = false).names)
        // A second init is answered at once, and its false test mode is ignored.
        assertEquals(true, Initializer.testMode)
    }

    @Test
    fun bidTokenComesOnlyAfterInit() {
        val before = extras()
        assertEquals(listOf("onExtrasProvisionFailed"), before.names)
        // Before init, provision fails with ADAPTER_INTERNAL_ERROR.
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, (before.args("onExtrasProvisionFailed")[0] as CloudXError).code)

        init(testMode = false)
        // Here the extras arrive as a Map, not a Bundle.
        val extras = extras().args("onExtrasProvided")[0] as Map<*, *>
        assertTrue((extras["bid_token"] as String).isNotBlank())
        assertEquals("1.11.0", extras["sdk_version"])
    }

    @Test
    fun doNotSellBecomesTheUsPrivacyString() {
        // true maps to 1YY-, false to 1YN-, and null leaves no string set.
        for ((doNotSell, expected) in listOf(true to "1YY-", false to "1YN-", null to null)) {
            PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, doNotSell), testLogger))
            assertEquals(expected, MobileFuse.getPrivacyPreferences().usPrivacyConsentString)
        }
    }

    @Test
    fun metadataStatesTheVersions() {
        assertEquals("1.11.0.0" to "1.11.0", MetadataProvider.adapterVersion to MetadataProvider.networkSdkVersion)
        // The minimum SDK version is checked both as text and as an integer code.
        assertEquals("4.1.1" to 4001001, MetadataProvider.minimumSdkVersion to MetadataProvider.minimumSdkVersionCode)
    }
}
