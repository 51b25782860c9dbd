/*
 * Covers the InMobi adapter's setup paths: Initializer, BidRequestExtrasProvider, PrivacyHandler
 * and lookup of the metadata object by class name. resetSdk clears the account ID before every
 * test, so a test that wants a bid token must initialize first. A failed init leaves the extras
 * provider reporting ADAPTER_NOT_INITIALIZED. The privacy test clears the SDK consent fields
 * itself, so any value it then sees comes from the handler.
 */
package io.cloudx.adapter.inmobi

import android.app.Activity
import android.os.Bundle
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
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
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    fun resetSdk() {
        // Clears an account ID left by an earlier test, so the blank-account test reaches the
        // not-initialized path for extras.
        InMobiSdk.accountId = null
    }

    /**
     * Starts init with the given account ID and a "tp" extra, settles, and returns the recorder so
     * the caller can assert on the callbacks.
     */
    private fun init(accountId: String) = recorder<CloudXAdapterInitListener>().also {
        val extras = Bundle().apply { putString("accountId", accountId); putString("tp", "cloudx") }
        Initializer.initialize(CloudXAdapterInitParams(activity, extras, false, "1.0", it.listener, testLogger))
        settle()
    }

    /**
     * No settle follows, and callers assert at once, so the extras callback must arrive
     * synchronously.
     */
    private fun provideExtras() = recorder<CloudXAdapterBidExtrasListener>().also {
        BidRequestExtrasProvider.provideExtras(
            CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.BANNER, "unit", Bundle(), "1.0", it.listener, testLogger)
        )
    }

    @Test
    fun initializesThenProvidesBidToken() {
        // Init must report success before the token is requested; the bid_token value only has to
        // be non-blank.
        assertEquals(listOf("onInitialized"), init("acc-1").names)
        val rec = provideExtras()
        assertEquals(listOf("onExtrasProvided"), rec.names)
        assertTrue((rec.args("onExtrasProvided")[0] as Map<*, *>)["bid_token"].toString().isNotBlank())
    }

    @Test
    fun blankAccountFailsInitAndNoTokenBeforeInit() {
        // An empty account ID is rejected as invalid server extras, and after that failure the
        // extras request reports the adapter as not initialized.
        val rec = init("")
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, (rec.args("onInitializationFailed")[0] as CloudXError).code)
        val extras = provideExtras()
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, (extras.args("onExtrasProvisionFailed")[0] as CloudXError).code)
    }

    @Test
    fun privacySettingsReachTheSdkOnlyWhenSet() {
        InMobiSdk.gdprConsent = null
        InMobiPrivacyCompliance.doNotSell = null
        // With CloudXPrivacySettings(true, null), gdpr_consent_available becomes true and the null
        // second value leaves doNotSell null.
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, null), testLogger))
        assertEquals(true, InMobiSdk.gdprConsent?.getBoolean("gdpr_consent_available"))
        assertNull(InMobiPrivacyCompliance.doNotSell)
        // With (null, true), doNotSell becomes true.
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(null, true), testLogger))
        assertEquals(true, InMobiPrivacyCompliance.doNotSell)
    }

    @Test
    fun metadataIsFoundByClassName() {
        // The object is read through its static INSTANCE field by fully qualified name, so moving
        // or renaming MetadataProvider breaks this lookup.
        val provider = Class.forName("io.cloudx.adapter.inmobi.MetadataProvider").getField("INSTANCE").get(null)
            as CloudXAdapterMetadataProvider
        assertEquals("3.2.0" to "11.1.1", provider.adapterVersion to provider.networkSdkVersion)
    }
}
