/*
 * Tests the Mintegral adapter's Initializer, BidRequestExtrasProvider, PrivacyHandler and
 * MetadataProvider under Robolectric. A recorder captures every listener call, so assertions
 * compare the ordered callback names. Initializer keeps process-wide state, so each test starts
 * from resetMintegral. Tests that shorten the poll interval or the wait cap rely on restoreHooks
 * to put back 100 ms and 10 000 ms. The wait tests first start an init straight on the SDK, then
 * check whether the adapter's own init waits for it or gives up once awaitCapMs has passed.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.foundation.same.net.Aa
import com.mbridge.msdk.mbbid.out.BidConstants
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.settleUntil
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicBoolean

/** Sets the Initializer's process-wide state and the SDK object back to "never initialized". */
internal fun resetMintegral() {
    // The started and completed flags are private, so they are reached by reflection and cast to
    // AtomicBoolean. If either were left set, one test's init would carry into the next.
    for (name in listOf("started", "completed")) {
        (Initializer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(Initializer) as AtomicBoolean).set(false)
    }
    Initializer.initialized.set(false)
    // Dropping the SDK object as well keeps an init started on it in an earlier test from reaching
    // the next test.
    MBridgeSDKFactory.sdk = null
}

@RunWith(RobolectricTestRunner::class)
class InitializerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The init listener under test is rec.listener; names gives the order of calls and args gives
     * a named call's arguments.
     */
    private val rec = recorder<CloudXAdapterInitListener>()

    @Before
    fun reset() = resetMintegral()

    @After
    fun restoreHooks() {
        // These hooks are mutable fields on a process-wide object, so a shortened value from one
        // test would otherwise apply to every later test.
        Initializer.pollIntervalMs = 100
        Initializer.awaitCapMs = 10_000
    }

    /**
     * The appID and appKey keys go into server extras; appKey defaults to key-1 so most tests vary
     * only the id, and null or "" drives the validation paths.
     */
    private fun init(appId: String?, appKey: String? = "key-1") = Initializer.initialize(
        CloudXAdapterInitParams(app, Bundle().apply { putString("appID", appId); putString("appKey", appKey) }, true, "1.0", rec.listener, testLogger)
    )

    private fun error(name: String) = rec.args(name)[0] as CloudXError

    /** Starts an init as another mediator would, straight on the SDK. */
    private fun foreignInit() = MBridgeSDKFactory.getMBridgeSDK().let { sdk ->
        sdk.init(sdk.getMBConfigurationMap("app-1", "key-1"), app, recorder<SDKInitStatusListener>().listener)
    }

    @Test
    fun initializesTheSdk() {
        init("app-1")
        settle()
        // After settle, exactly one success callback has arrived.
        assertEquals(listOf("onInitialized"), rec.names)
        // The DEBUG flag and the channel code are side effects the adapter's init leaves on the
        // SDK.
        assertTrue(MBridgeConstans.DEBUG)
        assertNotNull(Aa.channelCode)
    }

    @Test
    fun blankIdsFailAndTheFailureIsKept() {
        init("")
        // This call has a valid id yet still fails, which shows the first failure is kept until
        // resetMintegral runs.
        init("app-1")
        settle()
        assertEquals(listOf("onInitializationFailed", "onInitializationFailed"), rec.names)
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Mintegral appId is null or empty"), error("onInitializationFailed"))
        // The reset is needed before the key check, or the kept id failure would answer first.
        resetMintegral()
        rec.calls.clear()
        init("app-1", appKey = "")
        assertEquals("Mintegral appKey is null or empty", error("onInitializationFailed").message)
    }

    @Test
    fun waitsForAForeignInitThatCompletes() {
        // A 10 ms poll lets the wait notice the foreign init finishing quickly.
        Initializer.pollIntervalMs = 10
        foreignInit()
        init("app-1")
        // settleUntil keeps running pending work, main looper included, until the recorder holds a
        // call; that lets the foreign init finish and the waiting adapter report success.
        settleUntil { rec.names.isNotEmpty() }
        assertEquals(listOf("onInitialized"), rec.names)
        assertTrue(isMintegralSdkInitialized())
    }

    @Test
    fun givesUpOnAnInitThatNeverSettles() {
        Initializer.pollIntervalMs = 10
        // With a 100 ms cap the give-up path ends quickly; at a 10 ms poll the wait gets about ten
        // checks.
        Initializer.awaitCapMs = 100
        foreignInit() // the main looper is never run, so it stays in flight
        init("app-1")
        // With runMainLooper = false the foreign init cannot complete, so only the cap can end the
        // wait.
        settleUntil(runMainLooper = false) { rec.names.isNotEmpty() }
        assertEquals(listOf("onInitializationFailed"), rec.names)
        // The timeout is reported as ADAPTER_INITIALIZATION_ERROR.
        assertEquals(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, error("onInitializationFailed").code)
        // Our own init whose callback never comes (as when another mediator replaces the listener).
        resetMintegral()
        rec.calls.clear()
        init("app-1")
        settleUntil(runMainLooper = false) { rec.names.isNotEmpty() }
        // This second call runs without settling and fails at once, which shows the timed-out
        // failure is kept like the blank-id one.
        init("app-1")
        assertEquals(listOf("onInitializationFailed", "onInitializationFailed"), rec.names)
    }

    @Test
    fun bidTokenOnlyAfterInit() {
        val extras = recorder<CloudXAdapterBidExtrasListener>()
        val params = CloudXAdapterBidExtrasParams(app, CloudXAdFormat.REWARDED, "unit", Bundle(), "1.0", extras.listener, testLogger)
        // Asked before any init, the provider fails with ADAPTER_NOT_INITIALIZED.
        BidRequestExtrasProvider.provideExtras(params)
        init("app-1")
        settle()
        BidRequestExtrasProvider.provideExtras(params)
        assertEquals(listOf("onExtrasProvisionFailed", "onExtrasProvided"), extras.names)
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, (extras.args("onExtrasProvisionFailed")[0] as CloudXError).code)
        val token = (extras.args("onExtrasProvided")[0] as Bundle).getString("bid_token")!!
        // The token must contain the app id and end with the reward-video ad type that matches
        // REWARDED; the token itself is the failure message, so a mismatch prints it.
        assertTrue(token, token.contains("app-1") && token.endsWith(BidConstants.BID_FILTER_VALUE_AD_TYPE_REWARD_VIDEO))
    }

    @Test
    fun passesConsentAndDoNotSellToTheSdk() {
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(app, CloudXPrivacySettings(false, true), testLogger))
        // A false consent reaches the SDK as status 0 and a true do-not-sell as doNotTrackStatus
        // true.
        assertEquals(0, MBridgeSDK.consentStatus)
        assertEquals(true, MBridgeSDK.doNotTrackStatus)
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(app, CloudXPrivacySettings(true, null), testLogger))
        // A true consent becomes status 1.
        assertEquals(1, MBridgeSDK.consentStatus)
    }

    @Test
    fun metadataNamesTheFormatsThatHaveFactories() {
        // Five formats are listed in this order; NATIVE is not among them.
        assertEquals(listOf("BANNER", "MREC", "INTERSTITIAL", "REWARDED", "APP_OPEN"), MetadataProvider.extras.getStringArrayList("supportedAdFormats"))
        assertEquals("17.1.81", MetadataProvider.networkSdkVersion)
    }
}
