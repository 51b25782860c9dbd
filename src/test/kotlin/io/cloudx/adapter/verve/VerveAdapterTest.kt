/*
 * Tests run the Verve adapter against the HyBid SDK: init, the bid signal, privacy strings,
 * metadata, banner and MREC, interstitial, rewarded and native flows, load failures, and the
 * mapping of HyBid errors. The @Before hook resets HyBid and clears the Initializer's
 * "initialized" flag by reflection. The init helper defaults to app_token "tok-1" on the activity,
 * and its context can be replaced to check what init needs from getApplicationContext. Ads here
 * load with empty server extras, and the init calls are not followed by settle.
 */
package io.cloudx.adapter.verve

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.HyBidErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class VerveAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Carries the five native assets. The integer rating 4 is expected to come out as starRating
     * 4.0.
     */
    private val nativeAdm = """{"title":"Hi","body":"Try it","callToAction":"Install","image":"file:///image.png","rating":4}"""

    @Before
    fun reset() {
        HyBid.reset()
        (Initializer::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(Initializer) as AtomicBoolean).set(false)
    }

    private fun init(extras: Bundle = Bundle().apply { putString("app_token", "tok-1") }, context: Context = activity) =
        recorder<CloudXAdapterInitListener>().also {
            Initializer.initialize(CloudXAdapterInitParams(context, extras, true, "1.0", it.listener, testLogger))
        }

    private fun code(args: List<Any?>) = (args[0] as CloudXError).code

    @Test
    fun initializesOnceWithTheAppToken() {
        // A second init without a reset still reports onInitialized, so repeat calls after a
        // success are expected to succeed.
        assertEquals(listOf("onInitialized"), init().names)
        assertEquals("tok-1", HyBid.appToken)
        assertEquals(true, HyBid.testMode)
        assertEquals(listOf("onInitialized"), init().names)
    }

    @Test
    fun initNeedsATokenAndAnApplication() {
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(init(Bundle()).args("onInitializationFailed")))
        // This wrapper's getApplicationContext returns the wrapper itself, which is not an
        // Application, so init is expected to fail with ADAPTER_INITIALIZATION_ERROR.
        val notAnApplication = object : ContextWrapper(activity) {
            override fun getApplicationContext(): Context = this
        }
        assertEquals(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, code(init(context = notAnApplication).args("onInitializationFailed")))
        // Neither the missing token nor the wrong context may leave HyBid initialized.
        assertFalse(HyBid.isInitialized())
    }

    @Test
    fun extrasCarryTheSignalOnlyAfterInit() {
        fun extras() = recorder<CloudXAdapterBidExtrasListener>().also {
            BidRequestExtrasProvider.provideExtras(
                CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.BANNER, "unit", Bundle(), "1.0", it.listener, testLogger)
            )
        }
        // Before init, extras fail with ADAPTER_INTERNAL_ERROR rather than
        // ADAPTER_NOT_INITIALIZED.
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, code(extras().args("onExtrasProvisionFailed")))
        init()
        assertEquals(
            mapOf("bid_token" to HyBid.getEncodedCustomRequestSignalData(), "sdk_version" to "3.7.1"),
            extras().args("onExtrasProvided")[0]
        )
    }

    @Test
    fun privacyWritesConsentAndUsPrivacyStrings() {
        init()
        fun update(consent: Boolean?, doNotSell: Boolean?) = PrivacyHandler.updatePrivacySettings(
            CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(consent, doNotSell), testLogger)
        )
        // Consent true is expected to write "1" as the GDPR consent string, and doNotSell true to
        // write "1NYN" as the US privacy string. Consent false writes "0", and the US privacy
        // string is not checked for null.
        update(true, true)
        assertEquals("1", HyBid.getUserDataManager().iabgdprConsentString)
        assertEquals("1NYN", HyBid.getUserDataManager().iabusPrivacyString)
        update(false, null)
        assertEquals("0", HyBid.getUserDataManager().iabgdprConsentString)
        assertEquals("3.7.1", MetadataProvider.networkSdkVersion)
    }

    @Test
    fun bannerAndMrecShowAndClick() {
        init()
        for (size in listOf(CloudXAdViewSize.standard, CloudXAdViewSize.MREC)) {
            val rec = recorder<CloudXAdViewAdapterListener>()
            // Empty server extras are enough for these loads, so no placement is required.
            AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<bid/>", Bundle(), size, "1.0", rec.listener, testLogger))
                .load(CloudXAdapterLoadParams())
            settle()
            val view = rec.args("onAdLoaded")[0] as View
            activity.setContentView(view)
            // No settle runs between attaching and clicking, yet all four callbacks are expected
            // in order.
            view.performClick()
            assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
        }
    }

    @Test
    fun interstitialAndRewardedShow() {
        init()
        val interstitial = recorder<CloudXInterstitialAdapterListener>()
        val ad = InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "<bid/>", Bundle(), "1.0", interstitial.listener, testLogger))
        ad.load(CloudXAdapterLoadParams()); settle()
        ad.show(CloudXAdapterShowParams(activity)); settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), interstitial.names)

        val rewarded = recorder<CloudXRewardedAdapterListener>()
        val reward = CloudXReward("coins", 2)
        val rad = RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "<bid/>", Bundle(), "1.0", reward, rewarded.listener, testLogger))
        rad.load(CloudXAdapterLoadParams()); settle()
        rad.show(CloudXAdapterShowParams(activity)); settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rewarded.names)
        assertEquals(reward, rewarded.args("onUserRewarded")[0])
    }

    @Test
    fun nativeTakesItsAssetsFromThePayloadAndReportsClicks() {
        init()
        val rec = recorder<CloudXNativeAdAdapterListener>()
        NativeFactory.create(CloudXNativeAdAdapterParams(activity, nativeAdm, Bundle(), emptyMap(), "1.0", rec.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        settle()
        val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
        // Each of the four values is read from the JSON payload.
        assertEquals(listOf("Hi", "Try it", "Install", 4.0), listOf(ad.title, ad.body, ad.callToAction, ad.starRating))
        assertEquals("file:///image.png", ad.mainImage?.uri.toString())
        val cta = TextView(activity)
        // The container is a plain FrameLayout holding the CTA view, and prepareForInteraction is
        // expected to return true.
        assertEquals(true, ad.prepareForInteraction(listOf(cta), FrameLayout(activity).apply { addView(cta) }))
        settle()
        cta.performClick()
        assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
    }

    @Test
    fun adsFailBeforeInitOnABlankOrInvalidPayloadAndShowBeforeLoad() {
        fun native(adm: String) = recorder<CloudXNativeAdAdapterListener>().also {
            NativeFactory.create(CloudXNativeAdAdapterParams(activity, adm, Bundle(), emptyMap(), "1.0", it.listener, testLogger))
                .load(CloudXAdapterLoadParams())
            settle()
        }
        // Before init, ADAPTER_NOT_INITIALIZED is expected. After init, whitespace-only markup
        // gives ADAPTER_BAD_REQUEST and non-JSON markup gives ADAPTER_SERVER_ERROR. A payload with
        // only a title gives ADAPTER_MISSING_NATIVE_AD_ASSETS.
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, code(native(nativeAdm).args("onAdError")))
        init()
        assertEquals(CloudXErrorCode.ADAPTER_BAD_REQUEST, code(native(" ").args("onAdError")))
        assertEquals(CloudXErrorCode.ADAPTER_SERVER_ERROR, code(native("<not json/>").args("onAdError")))
        assertEquals(CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS, code(native("""{"title":"Hi"}""").args("onAdError")))

        val rec = recorder<CloudXRewardedAdapterListener>()
        val ad = RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "<bid/>", Bundle(), "1.0", CloudXReward(), rec.listener, testLogger))
        // The ad was never loaded, so show must report ADAPTER_AD_NOT_READY synchronously.
        assertFalse(ad.isAdReady())
        ad.show(CloudXAdapterShowParams(activity))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, code(rec.args("onAdError")))
    }

    @Test
    fun hyBidErrorsMapOntoCloudXCodes() {
        val expected = mapOf(
            HyBidErrorCode.AUCTION_NO_AD to CloudXErrorCode.ADAPTER_NO_FILL,
            HyBidErrorCode.NOT_INITIALISED to CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
            HyBidErrorCode.UNSUPPORTED_ASSET to CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION,
            HyBidErrorCode.INVALID_ZONE_ID to CloudXErrorCode.ADAPTER_BAD_REQUEST,
            HyBidErrorCode.PARSER_ERROR to CloudXErrorCode.ADAPTER_SERVER_ERROR,
            HyBidErrorCode.ERROR_RENDERING_REWARDED to CloudXErrorCode.ADAPTER_DISPLAY_FAILED,
            HyBidErrorCode.VAST_PLAYER_ERROR to CloudXErrorCode.ADAPTER_WEBVIEW_ERROR,
            HyBidErrorCode.OUT_OF_MEMORY to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
            HyBidErrorCode.EXPIRED_AD to CloudXErrorCode.ADAPTER_AD_EXPIRED,
            HyBidErrorCode.INVALID_VIEW_BINDER to CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE,
        )
        // Each listed HyBid code must map to its CloudX code through toVerveCloudXError.
        for ((hyBid, cloudX) in expected) assertEquals(cloudX, HyBidError(hyBid, "boom").toVerveCloudXError().code)
        // An exception that is not a HyBidError maps to ADAPTER_INTERNAL_ERROR. This exception has
        // no message, and the error's message is expected to equal that code's description.
        val plain = IllegalStateException().toVerveCloudXError()
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, plain.code)
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.description, plain.message)
    }
}
