/*
 * Tests Magnite initialization, bid token, privacy forwarding and metadata. It also holds the
 * top-level resetMagnite, which MagniteAdsTest in the same package calls too. resetMagnite reaches
 * the Initializer's private initialized AtomicBoolean by reflection and clears it along with the
 * SDK site and account IDs. Every test therefore starts uninitialized. Init here passes true as
 * its third parameter, and the first test expects MagniteSDK.testAdsEnabled to be true afterwards.
 */
package io.cloudx.adapter.magnite

import android.app.Activity
import android.os.Bundle
import com.magnite.sdk.adsbase.MagniteSDK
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
import java.util.concurrent.atomic.AtomicBoolean

/** The Initializer's flag has no test hook: it is cleared here, with the SDK stand-in's init state. */
fun resetMagnite() {
    (Initializer::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
    // Both IDs are nulled so the next init or assertion cannot see values from an earlier test.
    MagniteSDK.siteId = null
    MagniteSDK.accountId = null
}

@RunWith(RobolectricTestRunner::class)
class MagniteSetupTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun reset() = resetMagnite()

    /**
     * Each pair becomes a String extra; init is started without a settle, so callers settle before
     * reading SDK fields.
     */
    private fun init(vararg extras: Pair<String, String>) = recorder<CloudXAdapterInitListener>().also { rec ->
        val bundle = Bundle().apply { extras.forEach { (k, v) -> putString(k, v) } }
        Initializer.initialize(CloudXAdapterInitParams(activity, bundle, true, "1.0", rec.listener, testLogger))
    }

    private fun bidExtras() = recorder<CloudXAdapterBidExtrasListener>().also {
        BidRequestExtrasProvider.provideExtras(CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.BANNER, "unit", Bundle(), "1.0", it.listener, testLogger))
    }

    @Test
    fun initializesAndGivesABidToken() {
        // Before any init, the extras request fails.
        assertEquals(listOf("onExtrasProvisionFailed"), bidExtras().names)
        // onInitialized is recorded before any settle, but the SDK fields are read only after one.
        assertEquals(listOf("onInitialized"), init("siteId" to "site-1", "accountId" to "acc-1").names)
        settle()
        // The mediation version expected here equals the adapter version that the metadata test
        // checks.
        assertEquals(listOf("site-1", "acc-1", "CloudX", "1.0.0.1", true),
            listOf(MagniteSDK.siteId, MagniteSDK.accountId, MagniteSDK.mediationName, MagniteSDK.mediationVersion, MagniteSDK.testAdsEnabled))
        // The token is Base64; once decoded it must contain "site=site-1;account=acc-1".
        val token = (bidExtras().args("onExtrasProvided")[0] as Bundle).getString("bid_token")!!
        assertTrue(String(java.util.Base64.getDecoder().decode(token)).contains("site=site-1;account=acc-1"))
        // A second init with no extras still succeeds, while a first init without siteId fails, so
        // the already-initialized state is what lets it through.
        assertEquals(listOf("onInitialized"), init().names)
    }

    @Test
    fun missingSiteIdFailsAndLetsALaterCallTryAgain() {
        // The failed attempt leaves the flag clear, so the next call runs; there appID is accepted
        // in place of siteId and becomes the SDK site ID.
        val failed = init("accountId" to "acc-1")
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (failed.args("onInitializationFailed")[0] as CloudXError).code)
        assertEquals(listOf("onInitialized"), init("appID" to "app-1").names)
        settle()
        assertEquals("app-1", MagniteSDK.siteId)
    }

    @Test
    fun privacyReachesTheSdk() {
        // One update with both settings true must give consentType "pas", userConsent true and a
        // medCCPA extra of true.
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, true), testLogger))
        assertEquals(listOf("pas", true), listOf(MagniteSDK.consentType, MagniteSDK.userConsent))
        @Suppress("DEPRECATION")
        assertEquals(true, MagniteSDK.getExtras(activity).getBoolean("medCCPA", false))
    }

    @Test
    fun metadataAdvertisesTheFourFormats() {
        assertEquals("1.0.0.1", MetadataProvider.adapterVersion)
        assertEquals(listOf("BANNER", "MREC", "INTERSTITIAL", "REWARDED"), MetadataProvider.extras.getStringArrayList("supportedAdFormats"))
    }
}
