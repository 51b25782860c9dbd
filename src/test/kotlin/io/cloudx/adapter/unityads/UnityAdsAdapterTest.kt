/*
 * Tests cover the Unity Ads adapter: init, bid extras, privacy, metadata, banner and MREC,
 * interstitial and rewarded flows, failure codes, and the mapping of UnityAdsError codes. The
 * @Before hook resets UnityAds and clears the Initializer's "initialized" and "initializing" flags
 * by reflection. Most ad tests call init and settle before loading, since a load before init is
 * expected to fail with ADAPTER_NOT_INITIALIZED. One shared bundle supplies "game_id" for init and
 * "placement_id" for ads.
 */
package io.cloudx.adapter.unityads

import android.app.Activity
import android.os.Bundle
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXPrivacySettings
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class UnityAdsAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val extras = Bundle().apply { putString("game_id", "game-1"); putString("placement_id", "pl-1") }

    @Before
    fun reset() {
        UnityAds.reset()
        // Both flags are cleared, because a leftover "initializing" would make the next init be
        // rejected as already in flight.
        for (flag in listOf("initialized", "initializing")) {
            (Initializer::class.java.getDeclaredField(flag).apply { isAccessible = true }.get(Initializer) as AtomicBoolean).set(false)
        }
    }

    private fun init(serverExtras: Bundle = extras) = recorder<CloudXAdapterInitListener>().also {
        Initializer.initialize(CloudXAdapterInitParams(activity, serverExtras, true, "1.0", it.listener, testLogger))
    }

    private fun error(args: List<Any?>) = args[0] as CloudXError

    @Test
    fun initializesOnceAndRejectsASecondCallInFlight() {
        // The second init comes before settle, while the first is still pending, so it must fail
        // with ADAPTER_INITIALIZATION_ERROR. Only the first reports onInitialized.
        val first = init()
        val second = init()
        settle()
        assertEquals(listOf("onInitialized"), first.names)
        assertEquals(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, error(second.args("onInitializationFailed")).code)
        assertEquals("game-1", UnityAds.gameId)
        assertEquals(true, UnityAds.testMode)
        // Once init has completed, another call reports onInitialized with no settle in between.
        assertEquals(listOf("onInitialized"), init().names)
    }

    @Test
    fun blankGameIdFailsInit() {
        val rec = init(Bundle())
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error(rec.args("onInitializationFailed")).code)
        assertFalse(UnityAds.isInitialized())
    }

    @Test
    fun extrasCarryTheBidTokenOnlyAfterInit() {
        fun extras() = recorder<CloudXAdapterBidExtrasListener>().also {
            BidRequestExtrasProvider.provideExtras(
                CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.MREC, "unit", extras, "1.0", it.listener, testLogger)
            )
            settle()
        }
        // Before init, extras fail with ADAPTER_NOT_INITIALIZED.
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, error(extras().args("onExtrasProvisionFailed")).code)
        init(); settle()
        // After init, the token is expected to be "unity:game-1:BANNER", even though the request
        // format is MREC.
        assertEquals(mapOf("bid_token" to "unity:game-1:BANNER"), extras().args("onExtrasProvided")[0])
    }

    @Test
    fun privacyAndMetadata() {
        // Consent true sets userConsent true, and doNotSell false sets userOptOut false.
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, false), testLogger))
        assertEquals(true, UnityAds.userConsent)
        assertEquals(false, UnityAds.userOptOut)
        assertEquals("4.17.0.0", MetadataProvider.adapterVersion)
        assertEquals("4.17.0", MetadataProvider.networkSdkVersion)
    }

    @Test
    fun bannerAndMrecLoadShowAndClick() {
        init(); settle()
        for (size in listOf(CloudXAdViewSize.standard, CloudXAdViewSize.MREC)) {
            val rec = recorder<CloudXAdViewAdapterListener>()
            AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<bid/>", extras, size, "1.0", rec.listener, testLogger))
                .load(CloudXAdapterLoadParams())
            settle()
            val view = rec.args("onAdLoaded")[0] as android.view.View
            activity.setContentView(view)
            view.performClick()
            settle()
            assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
        }
    }

    @Test
    fun interstitialLoadsShowsAndFailsASecondShow() {
        init(); settle()
        val rec = recorder<CloudXInterstitialAdapterListener>()
        val ad = InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "<bid/>", extras, "1.0", rec.listener, testLogger))
        ad.load(CloudXAdapterLoadParams()); settle()
        ad.show(CloudXAdapterShowParams(activity)); settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
        // A second show on an ad that was already shown must fail with ADAPTER_DISPLAY_FAILED,
        // read from the last recorded call.
        ad.show(CloudXAdapterShowParams(activity)); settle()
        assertEquals(CloudXErrorCode.ADAPTER_DISPLAY_FAILED, error(rec.calls.last().second).code)
    }

    @Test
    fun rewardedPaysTheRewardBeforeHidden() {
        init(); settle()
        val rec = recorder<CloudXRewardedAdapterListener>()
        val reward = CloudXReward("coins", 3)
        val ad = RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "<bid/>", extras, "1.0", reward, rec.listener, testLogger))
        ad.load(CloudXAdapterLoadParams()); settle()
        ad.show(CloudXAdapterShowParams(activity)); settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun adsFailBeforeInitWithoutPlacementOrMarkupAndShowBeforeLoad() {
        // A default CloudXReward() is used because only the load failures are checked.
        fun load(serverExtras: Bundle, adm: String) = recorder<CloudXRewardedAdapterListener>().also {
            RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", adm, serverExtras, "1.0", CloudXReward(), it.listener, testLogger))
                .load(CloudXAdapterLoadParams())
            settle()
        }
        // This load runs before any init, so it yields ADAPTER_NOT_INITIALIZED. After init, empty
        // server extras give ADAPTER_INVALID_SERVER_EXTRAS, and empty markup gives
        // ADAPTER_NO_FILL.
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, error(load(extras, "<bid/>").args("onAdError")).code)
        init(); settle()
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error(load(Bundle(), "<bid/>").args("onAdError")).code)
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, error(load(extras, "").args("onAdError")).code)

        val banner = recorder<CloudXAdViewAdapterListener>()
        AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<bid/>", Bundle(), CloudXAdViewSize.standard, "1.0", banner.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        // No settle runs before this assertion, so missing banner extras must be reported
        // synchronously.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error(banner.args("onAdError")).code)

        val rec = recorder<CloudXInterstitialAdapterListener>()
        val ad = InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "<bid/>", extras, "1.0", rec.listener, testLogger))
        // The ad was never loaded, so isAdReady is false and show reports ADAPTER_AD_NOT_READY
        // synchronously.
        assertFalse(ad.isAdReady())
        ad.show(CloudXAdapterShowParams(activity))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, error(rec.args("onAdError")).code)
    }

    @Test
    fun errorCodesMapOntoCloudXCodes() {
        val expected = mapOf(
            52000 to CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, 52002 to CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION,
            52005 to CloudXErrorCode.ADAPTER_NO_CONNECTION, 52100 to CloudXErrorCode.ADAPTER_NO_FILL,
            52101 to CloudXErrorCode.ADAPTER_NOT_INITIALIZED, 52107 to CloudXErrorCode.ADAPTER_DISPLAY_FAILED,
            52200 to CloudXErrorCode.ADAPTER_AD_EXPIRED, 52201 to CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE,
            2 to CloudXErrorCode.ADAPTER_TIMEOUT, 99 to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
        )
        // Each listed Unity code must map to its CloudX code. The message must follow "[Unity Ads]
        // error <code>: <message>", for example "[Unity Ads] error 2: boom".
        for ((code, cloudX) in expected) {
            val mapped = UnityAdsError(code, "boom").toCloudXError()
            assertEquals(cloudX, mapped.code)
            assertEquals("[Unity Ads] error $code: boom", mapped.message)
        }
    }
}
