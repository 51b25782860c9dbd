/*
 * Tests the Meta adapter's bid extras, metadata and native ad flow. extras() requests NATIVE
 * extras with a context that a test may replace. native() creates a native adapter from a
 * placement ID and markup, loads it, settles, and returns both the recorder and the adapter.
 * AdSettings.testAdType is reset to null before each test because one test changes it. The default
 * payload carries four text assets that the loaded ad must expose unchanged.
 */
package io.cloudx.adapter.meta

import android.app.Activity
import android.content.ContextWrapper
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.NativeAd
import io.cloudx.adapter.Recorder
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.adapter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val payload = """{"title":"Hi","body":"Try it","cta":"Install","advertiser":"Acme"}"""

    @Before
    fun reset() {
        AdSettings.testAdType = null
    }

    /**
     * The context can be swapped so a test controls the package name that ends up in the token.
     */
    private fun extras(context: android.content.Context = activity) = recorder<CloudXAdapterBidExtrasListener>().also {
        BidRequestExtrasProvider.provideExtras(CloudXAdapterBidExtrasParams(context, CloudXAdFormat.NATIVE, "unit", Bundle(), "1.0", it.listener, testLogger))
    }

    private fun native(placement: String = "pl-1", adm: String = payload): Pair<Recorder<CloudXNativeAdAdapterListener>, CloudXNativeAdAdapter> {
        val rec = recorder<CloudXNativeAdAdapterListener>()
        val extras = Bundle().apply { putString("placement_id", placement) }
        val adapter = NativeFactory.create(CloudXNativeAdAdapterParams(activity, adm, extras, emptyMap(), "1.0", rec.listener, testLogger))
        adapter.load(CloudXAdapterLoadParams())
        settle()
        return rec to adapter
    }

    private fun error(rec: Recorder<*>) = rec.args("onAdError")[0] as CloudXError

    @Test
    fun extrasCarryTheTokenAndTheTestAdTypePrefixOnlyWhenOneIsSet() {
        // DEFAULT yields no prefix just like null; only VIDEO yields one, the string "VIDEO".
        for ((type, prefix) in listOf(null to null, AdSettings.TestAdType.DEFAULT to null, AdSettings.TestAdType.VIDEO to "VIDEO")) {
            AdSettings.testAdType = type
            val bundle = extras().args("onExtrasProvided")[0] as Bundle
            // Whatever the test type, the token must contain the app's package name.
            assertTrue(bundle.getString("bidder_token")!!.contains(activity.packageName))
            assertEquals(prefix, bundle.getString("test_ad_type_prefix"))
        }
    }

    @Test
    fun nullBidderTokenFails() {
        // The wrapper reports an empty package name, and the provider must then fail with
        // ADAPTER_INTERNAL_ERROR.
        val rec = extras(object : ContextWrapper(activity) { override fun getPackageName() = "" })
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, (rec.args("onExtrasProvisionFailed")[0] as CloudXError).code)
    }

    @Test
    fun metadataAdvertisesNative() {
        assertTrue(MetadataProvider.extras.getStringArrayList("supportedAdFormats")!!.contains("NATIVE"))
    }

    @Test
    fun nativeLoadsPayloadAssetsThenImpressesAndClicks() {
        val (rec, _) = native()
        val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
        assertEquals(listOf("Hi", "Try it", "Install", "Acme"), listOf(ad.title, ad.body, ad.callToAction, ad.advertiser))
        val title = TextView(activity)
        val container = CloudXNativeAdView(activity).apply { titleView = title; addView(title) }
        activity.setContentView(container)
        // The title is the only clickable view; the impression follows the settle, and the click
        // is recorded with no further settle.
        assertTrue(ad.prepareForInteraction(listOf(title), container))
        settle()
        title.performClick()
        assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
    }

    @Test
    fun nativeWithBlankPlacementIdFails() {
        // An empty placement ID is rejected as invalid server extras.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error(native(placement = "").first).code)
    }

    @Test
    fun nativeLoadErrorIsMappedThroughToCloudXError() {
        // Markup that is not JSON gives internal error with the SDK code 1002 and its message in
        // the text, while empty markup gives no fill.
        val mapped = error(native(adm = "not json").first)
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, mapped.code)
        assertTrue(mapped.message!!.startsWith("[Meta] code=1002, message="))
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, error(native(adm = "").first).code)
    }

    @Test
    fun optionsViewClosesTheAdOnce() {
        val (rec, _) = native()
        val options = (rec.args("onNativeAdLoaded")[0] as CloudXNativeAd).optionsView!!
        // Two clicks on the options view must yield a single onAdClosed.
        repeat(2) { options.performClick() }
        assertEquals(listOf("onNativeAdLoaded", "onAdClosed"), rec.names)
    }

    @Test
    fun prepareForInteractionNeedsAMediaView() {
        val nativeAd = NativeAd(activity, "pl-1", NativeAd.NativeOptions())
        // With null as its second argument, prepareForInteraction returns false even when given a
        // clickable view and a container.
        val ad = MetaCloudXNativeAd(nativeAd, null, AdOptionsView(activity, nativeAd, null), testLogger)
        assertFalse(ad.prepareForInteraction(listOf(TextView(activity)), FrameLayout(activity)))
    }
}
