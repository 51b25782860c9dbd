/*
 * Robolectric tests for the Bigo adapter, covering init, bid extras, privacy, metadata, error
 * mapping and the banner, MREC, interstitial and rewarded flows. Each helper builds params around
 * a Recorder proxy listener, calls a factory or provider, and returns the recorder beside the
 * adapter. Tests run settle so that main-looper callbacks arrive before the recorded callback
 * names are compared in order. Each test starts from a reset state: Initializer's static flags and
 * BigoAdSdk's initialized flag and consent map are cleared first.
 */
package io.cloudx.adapter.bigo

import android.app.Activity
import android.os.Bundle
import android.view.View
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class BigoTest {
    /**
     * A new test instance, and so a new activity built through its full lifecycle, is made for
     * each test. It serves as the context in every params object and as the host for shown ads.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Compared by equality with the onUserRewarded argument, so the adapter must pass this exact
     * reward on.
     */
    private val reward = CloudXReward("coins", 5)

    @Before
    fun reset() {
        // started, completed and initialized are static fields on Initializer, read with
        // get(null), so without this reset one test's init would carry over into the next. A
        // renamed field makes getDeclaredField throw.
        listOf("started", "completed", "initialized").forEach {
            (Initializer::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        }
        BigoAdSdk.initialized = false
        BigoAdSdk.consent.clear()
    }

    /**
     * Every bundle carries appID app-1. The more pairs add boolean keys such as
     * shouldAlwaysRewardUser.
     */
    private fun extras(placement: String = "pl-1", vararg more: Pair<String, Boolean>) =
        Bundle().apply { putString("appID", "app-1"); putString("placement_id", placement); more.forEach { putBoolean(it.first, it.second) } }

    private fun init(appId: String): List<String> {
        val rec = recorder<CloudXAdapterInitListener>()
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("appID", appId) }, false, "1.0", rec.listener, testLogger))
        // Names are read only after settle, so a result delivered later through the looper is
        // included.
        settle()
        return rec.names
    }

    /**
     * Expects the first callback argument to be a CloudXError and returns its code.
     */
    private fun error(args: List<Any?>) = (args[0] as CloudXError).code

    /**
     * Returns the recorder and the adapter as a pair, so tests can destructure both.
     */
    private fun interstitial(adm: String = "bid", extras: Bundle = extras()) = recorder<CloudXInterstitialAdapterListener>().let {
        it to InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", adm, extras, "1.0", it.listener, testLogger))
    }

    private fun rewarded(adm: String = "bid", extras: Bundle = extras()) = recorder<CloudXRewardedAdapterListener>().let {
        it to RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", adm, extras, "1.0", reward, it.listener, testLogger))
    }

    private fun adView(size: CloudXAdViewSize, adm: String = "bid", extras: Bundle = extras()) = recorder<CloudXAdViewAdapterListener>().let {
        it to AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", adm, extras, size, "1.0", it.listener, testLogger))
    }

    @Test
    fun initFailsOnBlankAppIdThenRetriesAndSucceeds() {
        // The second call must succeed, so a failed attempt must leave no flag behind that blocks
        // a retry.
        assertEquals(listOf("onInitializationFailed"), init(""))
        assertEquals(listOf("onInitialized"), init("app-1"))
        assertTrue(BigoAdSdk.isInitialized())
    }

    @Test
    fun extrasFailBeforeInitThenCarryTheToken() {
        val before = recorder<CloudXAdapterBidExtrasListener>()
        // A lambda, so each call gets its own listener. The bundle is empty, so the token depends
        // only on the app ID given to init.
        val params = { l: CloudXAdapterBidExtrasListener -> CloudXAdapterBidExtrasParams(activity, CloudXAdFormat.BANNER, "unit", Bundle(), "1.0", l, testLogger) }
        BidRequestExtrasProvider.provideExtras(params(before.listener))
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, error(before.args("onExtrasProvisionFailed")))
        init("app-1")
        val after = recorder<CloudXAdapterBidExtrasListener>()
        BidRequestExtrasProvider.provideExtras(params(after.listener))
        // This only checks that the token contains the app ID passed to init.
        assertTrue((after.args("onExtrasProvided")[0] as Bundle).getString("bid_token")!!.contains("app-1"))
    }

    @Test
    fun privacyPassesConsentAndDoNotSell() {
        PrivacyHandler.updatePrivacySettings(CloudXAdapterPrivacyParams(activity, CloudXPrivacySettings(true, true), testLogger))
        // With both settings true, GDPR and LGPD must be true and CCPA false, and no other keys
        // may be present.
        assertEquals(mapOf(ConsentOptions.GDPR to true, ConsentOptions.LGPD to true, ConsentOptions.CCPA to false), BigoAdSdk.consent.toMap())
    }

    @Test
    fun metadataAdvertisesTheFourFormats() {
        // NATIVE is absent here, and the order must match as well.
        assertEquals(listOf("BANNER", "MREC", "INTERSTITIAL", "REWARDED"), MetadataProvider.extras.getStringArrayList("supportedAdFormats"))
    }

    @Test
    fun bannerAndMrecLoadImpressAndClick() {
        init("app-1")
        // Heights are in dp: 50 for standard and 250 for MREC.
        for ((size, dp) in listOf(CloudXAdViewSize.standard to 50, CloudXAdViewSize.MREC to 250)) {
            val (rec, ad) = adView(size)
            ad.load(CloudXAdapterLoadParams())
            settle()
            val view = rec.args("onAdLoaded")[0] as View
            // Converted to pixels and truncated, so 250 dp at density 2.0 must give a minimum
            // height of 500.
            assertEquals((dp * activity.resources.displayMetrics.density).toInt(), view.minimumHeight)
            // The view is attached before the click. The expected list has onAdDisplayed and
            // onAdImpression before onAdClicked.
            activity.setContentView(view)
            view.performClick()
            assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
            // Destroyed each round, so the next size starts with its own adapter and recorder.
            ad.destroy()
        }
    }

    @Test
    fun interstitialLoadsAndShows() {
        init("app-1")
        val (rec, ad) = interstitial()
        ad.load(CloudXAdapterLoadParams())
        settle()
        // Readiness is checked before show. showBeforeLoadIsNotReady covers the case with no load.
        assertTrue(ad.isAdReady())
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        init("app-1")
        val (rec, ad) = rewarded()
        ad.load(CloudXAdapterLoadParams())
        settle()
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        // onUserRewarded must come after the impression and before onAdHidden.
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun blankPlacementOrAdmFailsEveryAd() {
        init("app-1")
        // The first pair has a blank placement and the second a blank adm. Both must give
        // ADAPTER_INVALID_SERVER_EXTRAS.
        for ((placement, adm) in listOf("" to "bid", "pl-1" to "")) {
            val e = extras(placement)
            val load = CloudXAdapterLoadParams()
            // All three adapters load before a single settle, so their callbacks are delivered
            // together.
            val loads = listOf(adView(CloudXAdViewSize.standard, adm, e).also { it.second.load(load) }, interstitial(adm, e).also { it.second.load(load) },
                rewarded(adm, e).also { it.second.load(load) })
            settle()
            loads.forEach { (rec, _) -> assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error(rec.args("onAdError"))) }
        }
    }

    @Test
    fun showBeforeLoadIsNotReady() {
        init("app-1")
        for ((rec, ad) in listOf(interstitial(), rewarded())) {
            // No load is made, and the error is read without settle, so show must report
            // ADAPTER_AD_NOT_READY synchronously.
            ad.show(CloudXAdapterShowParams(activity))
            assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, error(rec.args("onAdError")))
        }
    }

    @Test
    fun adErrorCodesMap() {
        // 9999 stands apart from the other codes and must map to ADAPTER_INTERNAL_ERROR.
        val expected = mapOf(
            1000 to CloudXErrorCode.ADAPTER_NOT_INITIALIZED, 1004 to CloudXErrorCode.ADAPTER_NO_FILL,
            1014 to CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION, 1019 to CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
            1025 to CloudXErrorCode.ADAPTER_TIMEOUT, 1034 to CloudXErrorCode.LOAD_FAILED, 2000 to CloudXErrorCode.ADAPTER_AD_EXPIRED,
            9999 to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
        )
        expected.forEach { (code, cx) -> assertEquals("code $code", cx, AdError(code, "m").toCloudXError().code) }
        // A null message becomes Unknown Bigo Ads error, prefixed with the network name and the
        // code.
        assertEquals("[Bigo Ads] 1004: Unknown Bigo Ads error", AdError(1004, null).toCloudXError().message)
        // The display variant maps even a no-fill code to ADAPTER_DISPLAY_FAILED.
        assertEquals(CloudXErrorCode.ADAPTER_DISPLAY_FAILED, AdError(1004, "m").toCloudXDisplayError().code)
    }

    @Test
    fun closeWithoutRewardGrantsItOnlyWhenAlwaysRewardIsSet() {
        init("app-1")
        for (always in listOf(true, false)) {
            var shown: RewardAdInteractionListener? = null
            // Captures the interaction listener the adapter installs. A null argument keeps the
            // listener already captured, so a later clear does not lose it.
            val ad = object : RewardVideoAd("cr") {
                override fun setAdInteractionListener(listener: RewardAdInteractionListener?) { shown = listener ?: shown }
            }
            val rec = recorder<CloudXRewardedAdapterListener>()
            // The injected loader reports a load at once with no network. load must install the
            // interaction listener, or shown!! throws.
            BigoRewardedAdapter(extras("pl-1", "shouldAlwaysRewardUser" to always), "bid", reward, "1.0", rec.listener, testLogger,
                loadRewardVideoAd = { _, l, _ -> l.onAdLoaded(ad) }).load(CloudXAdapterLoadParams())
            // The ad is closed with no reward callback, so onUserRewarded must appear only when
            // shouldAlwaysRewardUser is true.
            shown!!.onAdClosed()
            assertEquals(if (always) listOf("onAdLoaded", "onUserRewarded", "onAdHidden") else listOf("onAdLoaded", "onAdHidden"), rec.names)
        }
    }
}
