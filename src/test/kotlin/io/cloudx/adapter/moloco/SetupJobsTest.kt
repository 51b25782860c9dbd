/*
 * Tests the Moloco adapter's Initializer, BidRequestExtrasProvider, PrivacyHandler and
 * MetadataProvider. Each test clears the SDK's recorded init parameters first. The helpers make
 * one call, settle, and return the recorder, so assertions read callback names and arguments. The
 * init tests cover a valid key, a blank key and a repeated call after success.
 */
package io.cloudx.adapter.moloco

import android.app.Activity
import android.os.Bundle
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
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
import org.junit.Assert.assertFalse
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
        // Clearing Moloco.initParams keeps init parameters recorded by one test from being read in
        // the next.
        Moloco.initParams = null
    }

    private fun init(appKey: String) = recorder<CloudXAdapterInitListener>().also {
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("appKey", appKey) }, false, "1.0", it.listener, testLogger))
        settle()
    }

    private fun extras() = recorder<CloudXAdapterBidExtrasListener>().also {
        BidRequestExtrasProvider.provideExtras(
            CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.BANNER, "unit", Bundle(), "1.0", it.listener, testLogger)
        )
        settle()
    }

    @Test
    fun initializesWithTheAppKeyAndCloudXAsMediation() {
        assertEquals(listOf("onInitialized"), init("key-1").names)
        // The SDK receives the server app key and CloudX as the mediation name.
        assertEquals("key-1" to "CloudX", Moloco.initParams!!.appKey to Moloco.initParams!!.mediationInfo.name)
        assertEquals(listOf("onInitialized"), init("").names) // already initialized: no key check
    }

    @Test
    fun blankAppKeyFailsInit() {
        val rec = init("")
        // A blank key fails with ADAPTER_INVALID_SERVER_EXTRAS before the SDK is initialized.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (rec.args("onInitializationFailed")[0] as CloudXError).code)
        assertFalse(Moloco.isInitialized())
    }

    @Test
    fun bidTokenComesOnlyAfterInit() {
        val before = extras()
        // Before init, provision fails with ADAPTER_INTERNAL_ERROR.
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, (before.args("onExtrasProvisionFailed")[0] as CloudXError).code)
        init("key-1")
        // After init, the token comes back in a Bundle under bid_token.
        assertTrue((extras().args("onExtrasProvided")[0] as Bundle).getString("bid_token")!!.isNotBlank())
    }

    @Test
    fun privacyPassesConsentAndDoNotSellUnchanged() {
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, false), testLogger))
        // The consent and do-not-sell values reach the SDK unchanged, with null in the middle
        // slot.
        assertEquals(MolocoPrivacy.PrivacySettings(true, null, false), MolocoPrivacy.privacySettings)
    }

    @Test
    fun metadataListsSevenFormats() {
        assertEquals("3.12.1.0" to "3.12.1", MetadataProvider.adapterVersion to MetadataProvider.networkSdkVersion)
        // Seven formats, including the three native variants; APP_OPEN is not listed.
        assertEquals(
            listOf("BANNER", "MREC", "INTERSTITIAL", "REWARDED", "NATIVE", "NATIVE_BANNER", "NATIVE_MREC"),
            MetadataProvider.extras.getStringArrayList("supportedAdFormats"),
        )
    }
}
