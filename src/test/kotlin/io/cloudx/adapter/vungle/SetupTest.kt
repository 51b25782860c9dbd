/*
 * Robolectric tests for the Vungle adapter's initializer, bid-token provider, privacy handler and
 * metadata. Each test starts from an uninitialized state: the @Before step clears the Initializer
 * flag and the Vungle app id. The init() and extras() helpers each build a fresh recorder, make
 * the call with its listener, then settle() before returning it.
 */
package io.cloudx.adapter.vungle

import android.app.Activity
import android.os.Bundle
import com.vungle.ads.VungleAds
import com.vungle.ads.VunglePrivacySettings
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
class SetupTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun reset() {
        // The flag is static state shared by every test. Left set, a later init would answer
        // onInitialized without reaching the SDK.
        Initializer.initialized.set(false)
        VungleAds.appId = null
    }

    private fun init(appId: String) = recorder<CloudXAdapterInitListener>().also {
        // The app id is read from server extras under the key appID.
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("appID", appId) }, false, "1.0", it.listener, testLogger))
        settle()
    }

    private fun extras() = recorder<CloudXAdapterBidExtrasListener>().also {
        BidRequestExtrasProvider.provideExtras(
            CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.BANNER, "unit", Bundle(), "1.0", it.listener, testLogger)
        )
        settle()
    }

    @Test
    fun initializesThenProvidesABidToken() {
        assertEquals(listOf("onInitialized"), init("app-1").names)
        assertTrue(VungleAds.isInitialized())
        val rec = extras()
        assertEquals(listOf("onExtrasProvided"), rec.names)
        // The token is checked only for being present and non-blank, not for its format.
        assertTrue((rec.args("onExtrasProvided")[0] as Bundle).getString("bid_token")!!.isNotBlank())
        // A second initialize answers at once.
        assertEquals(listOf("onInitialized"), init("").names)
    }

    @Test
    fun blankAppIdAndTokenBeforeInitFail() {
        // An empty id is rejected by the adapter itself, before the SDK is called.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (init("").args("onInitializationFailed")[0] as CloudXError).code)
        // A blank (not empty) id reaches the SDK, which fails it through its own callback.
        assertEquals(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, (init(" ").args("onInitializationFailed")[0] as CloudXError).code)
        // Both failed inits leave the SDK uninitialized.
        assertEquals(false, VungleAds.isInitialized())
        val rec = extras()
        // With no initialized SDK, the token request fails with ADAPTER_INTERNAL_ERROR rather than
        // returning an empty token.
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, (rec.args("onExtrasProvisionFailed")[0] as CloudXError).code)
    }

    @Test
    fun passesConsentAndInvertedDoNotSell() {
        // Cleared first so that the null asserted below comes from this call and not from an
        // earlier test.
        VunglePrivacySettings.ccpaStatus = null
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, null), testLogger))
        assertEquals(true, VunglePrivacySettings.gdprStatus)
        // A null second setting leaves ccpaStatus untouched.
        assertEquals(null, VunglePrivacySettings.ccpaStatus)
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(false, true), testLogger))
        assertEquals(false, VunglePrivacySettings.gdprStatus)
        // The second setting true yields ccpaStatus false, so the value is passed inverted, while
        // consent false passes straight through to gdprStatus.
        assertEquals(false, VunglePrivacySettings.ccpaStatus)
    }

    @Test
    fun metadataListsEveryFormat() {
        assertEquals("7.7.7.0", MetadataProvider.adapterVersion)
        // Order matters: the list is compared element by element, so adding a format changes this
        // expectation.
        assertEquals(
            listOf("BANNER", "MREC", "INTERSTITIAL", "REWARDED", "APP_OPEN", "NATIVE", "NATIVE_BANNER", "NATIVE_MREC"),
            MetadataProvider.extras.getStringArrayList("supportedAdFormats")
        )
    }
}
