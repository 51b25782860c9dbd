/*
 * Tests the TaurusX Initializer, BidRequestExtrasProvider, PrivacyHandler and MetadataProvider
 * against static state on TaurusXAds. reset clears Initializer.initialized and TaurusXAds.appId
 * before each test. The init helper passes test mode true and does not settle, so the init
 * assertions expect callbacks to arrive synchronously. The extras helper initializes first and
 * then requests BANNER extras, with "unit-1" mapped to placement "pl-1".
 */
package io.cloudx.adapter.taurusx

import android.os.Bundle
import com.taurusx.tax.api.TaurusXAds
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaurusXSetupTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        Initializer.initialized.set(false)
        TaurusXAds.appId = null
    }

    private fun init(extras: Bundle) = recorder<CloudXAdapterInitListener>().also {
        Initializer.initialize(CloudXAdapterInitParams(context, extras, true, "1.0", it.listener, testLogger))
    }

    @Test
    fun initTakesTheAppIdUnderAnyOfThreeKeys() {
        for (key in listOf("appId", "appID", "app_id")) {
            // reset is called on each pass, because after the first success a later key would find
            // the adapter already initialized.
            reset()
            assertEquals(listOf("onInitialized"), init(Bundle().apply { putString(key, "app-$key") }).names)
            // testMode reflects the true passed as the third init argument.
            assertEquals("app-$key" to true, TaurusXAds.appId to TaurusXAds.testMode)
        }
    }

    @Test
    fun initWithoutAppIdFails() {
        // "app_key" is not one of the three accepted keys, so init fails and the SDK stays
        // uninitialized.
        val rec = init(Bundle().apply { putString("app_key", "app-1") })
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (rec.args("onInitializationFailed")[0] as CloudXError).code)
        assertEquals(false, TaurusXAds.isInitialized())
    }

    private fun extras(adUnitId: String) = recorder<CloudXAdapterBidExtrasListener>().also {
        init(Bundle().apply { putString("appId", "app-1") })
        val server = Bundle().apply { putBundle("placements", Bundle().apply { putString("unit-1", "pl-1") }) }
        BidRequestExtrasProvider.provideExtras(CloudXAdapterBidExtrasParams(context, CloudXAdFormat.BANNER, adUnitId, server, "1.0", it.listener, testLogger))
        settle()
    }

    @Test
    fun extrasCarryATokenForTheAdUnitsPlacement() {
        val token = JSONObject((extras("unit-1").args("onExtrasProvided")[0] as Bundle).getString("bid_token")!!)
        // The token JSON is expected to carry both the app id and the placement mapped to the ad
        // unit.
        assertEquals("app-1" to "pl-1", token.getString("app_id") to token.getString("placement_id"))
    }

    @Test
    fun extrasWithoutPlacementForTheAdUnitFail() {
        // "unit-2" has no placement, and here that fails the request instead of producing a token.
        val error = extras("unit-2").args("onExtrasProvisionFailed")[0] as CloudXError
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error.code)
    }

    @Test
    fun privacySendsGdprAndCcpaFlags() {
        fun update(consent: Boolean?, doNotSell: Boolean?) =
            PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(context, CloudXPrivacySettings(consent, doNotSell), testLogger))
        // gdprDataCollection is the inverse of consent, while ccpaDoNotSell follows doNotSell. For
        // example, (true, true) gives (0, 1) and (false, false) gives (1, 0). Nulls give the same
        // values as (false, false).
        update(true, true)
        assertEquals(0 to 1, TaurusXAds.gdprDataCollection to TaurusXAds.ccpaDoNotSell)
        update(false, false)
        assertEquals(1 to 0, TaurusXAds.gdprDataCollection to TaurusXAds.ccpaDoNotSell)
        update(null, null)
        assertEquals(1 to 0, TaurusXAds.gdprDataCollection to TaurusXAds.ccpaDoNotSell)
    }

    @Test
    fun metadataListsTheFiveFormats() {
        // NATIVE is listed, APP_OPEN is not, and the order is checked.
        assertEquals(listOf("BANNER", "MREC", "INTERSTITIAL", "REWARDED", "NATIVE"),
            MetadataProvider.extras.getStringArrayList("supportedAdFormats"))
    }
}
