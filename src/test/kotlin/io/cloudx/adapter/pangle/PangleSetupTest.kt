/*
 * Robolectric tests drive the Pangle adapter's Initializer, BidRequestExtrasProvider,
 * PrivacyHandler and MetadataProvider, and check what reaches the recorded listeners and the
 * static PAGConfig fields. Before each test, the @Before hook clears the Initializer's static
 * "initialized" flag by reflection, so every test starts with the adapter uninitialized. The init
 * helper sends the app id under the "appID" server key. The extras helper builds an MREC bid
 * request and returns its "bid_token" parsed as JSON.
 */
package io.cloudx.adapter.pangle

import android.os.Bundle
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.adapter.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class PangleSetupTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The flag is private and static, so it is read with get(null) on the class. If it were left
     * set, a successful init in an earlier test would carry into later ones.
     */
    @Before
    fun resetInitializer() =
        (Initializer::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)

    /**
     * A null appId stores a null value under "appID". The third argument to
     * CloudXAdapterInitParams is false here.
     */
    private fun init(appId: String?) = recorder<CloudXAdapterInitListener>().also {
        Initializer.initialize(CloudXAdapterInitParams(context, Bundle().apply { putString("appID", appId) }, false, "1.0", it.listener, testLogger))
        settle()
    }

    @Test
    fun initFailsOnBlankAppIdThenSucceeds() {
        // A blank id is rejected with ADAPTER_INVALID_SERVER_EXTRAS. The next call with "app-1"
        // then succeeds on the same Initializer, so a failed attempt must not leave the flag set.
        val failed = init("")
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (failed.args("onInitializationFailed")[0] as CloudXError).code)
        assertEquals(listOf("onInitialized"), init("app-1").names)
    }

    private fun extras(adUnitId: String): JSONObject {
        val rec = recorder<CloudXAdapterBidExtrasListener>()
        // The placements bundle maps only "unit-1" to "slot-1". Any other ad unit id has no slot.
        val server = Bundle().apply { putBundle("placements", Bundle().apply { putString("unit-1", "slot-1") }) }
        BidRequestExtrasProvider.provideExtras(CloudXAdapterBidExtrasParams(context, CloudXAdFormat.MREC, adUnitId, server, "1.0", rec.listener, testLogger))
        settle()
        val bundle = rec.args("onExtrasProvided")[0] as Bundle
        // Every extras response is expected to carry target_region "US", whether or not the ad
        // unit has a slot.
        assertEquals("US", bundle.getString("target_region"))
        return JSONObject(bundle.getString("bid_token")!!)
    }

    @Test
    fun extrasCarryATokenForTheAdUnitsSlot() {
        init("app-1")
        val token = extras("unit-1")
        assertEquals("slot-1", token.getString("slot_id"))
        // The MREC format passed in the extras helper is expected to yield banner_size "300x250".
        assertEquals("300x250", token.getString("banner_size"))
        assertEquals("app-1", token.getString("app_id"))
    }

    @Test
    fun extrasForAnAdUnitWithoutSlotCarryNoSlot() {
        init("app-1")
        // "unit-2" still gets a token, but the token has no slot_id key. A missing placement is
        // not treated as an error here.
        assertFalse(extras("unit-2").has("slot_id"))
    }

    @Test
    fun privacySendsGdprAndReversedPaConsent() {
        fun update(consent: Boolean?, doNotSell: Boolean?) =
            PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(context, CloudXPrivacySettings(consent, doNotSell), testLogger))
        // paConsent is the inverse of doNotSell, while gdprConsent follows consent. For example,
        // (true, false) gives (1, 1) and (false, true) gives (0, 0). With nulls, both values come
        // out as 0.
        update(true, false)
        assertEquals(1 to 1, PAGConfig.gdprConsent to PAGConfig.paConsent)
        update(false, true)
        assertEquals(0 to 0, PAGConfig.gdprConsent to PAGConfig.paConsent)
        update(null, null)
        assertEquals(0 to 0, PAGConfig.gdprConsent to PAGConfig.paConsent)
    }

    @Test
    fun metadataListsTheFiveFormats() {
        // The list comparison also checks the order in which the formats are listed.
        assertEquals(listOf("BANNER", "MREC", "INTERSTITIAL", "REWARDED", "APP_OPEN"),
            MetadataProvider.extras.getStringArrayList("supportedAdFormats"))
    }
}
