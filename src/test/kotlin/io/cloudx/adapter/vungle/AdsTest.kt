/*
 * Robolectric tests that drive each Vungle adapter factory (banner, interstitial, rewarded, app
 * open, native) through load, show and destroy, checking the order of callbacks a recorder
 * captures. Each helper builds an adapter around a fresh recorder's listener and returns both as a
 * pair. Asynchronous steps are followed by settle() before callbacks are asserted. The shared
 * extras Bundle carries the placement id into every adapter, and some tests change it before
 * building adapters. The last tests check load failures and how Vungle error codes map to CloudX
 * codes.
 */
package io.cloudx.adapter.vungle

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.CloudXReward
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
class AdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val extras = Bundle().apply { putString("placement_id", "pl-1") }
    private val reward = CloudXReward("coins", 5)
    private val load = CloudXAdapterLoadParams()
    private val show = CloudXAdapterShowParams(activity)

    @Before
    fun initialized() {
        // A set app id stands for an initialized SDK here. The missing-init test clears it to null
        // and expects ADAPTER_NOT_INITIALIZED.
        VungleAds.appId = "app-1"
    }

    /**
     * Expects the callback's first argument to be a CloudXError; anything else throws
     * ClassCastException and fails the test.
     */
    private fun error(args: List<Any?>) = (args[0] as CloudXError).code
    /**
     * Reads the creative id from the Bundle that the loaded callback passes last.
     */
    private fun creativeId(args: List<Any?>) = (args.last() as Bundle).getString("creative_id")

    /**
     * The default ad markup "bid" loads. An empty one is the no-fill case in
     * vungleErrorsAreConverted.
     */
    private fun interstitial(adm: String = "bid") = recorder<CloudXInterstitialAdapterListener>().let {
        it to InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", adm, extras, "1.0", it.listener, testLogger))
    }

    private fun rewarded() = recorder<CloudXRewardedAdapterListener>().let {
        it to RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "bid", extras, "1.0", reward, it.listener, testLogger))
    }

    /**
     * The markup is the JSON asset payload; "{}" and "not json" drive the failure tests.
     */
    private fun native(adm: String) = recorder<CloudXNativeAdAdapterListener>().let {
        it to NativeFactory.create(CloudXNativeAdAdapterParams(activity, adm, extras, emptyMap(), "1.0", it.listener, testLogger))
    }

    @Test
    fun bannerShowsOnAttachAndReportsItsClick() {
        val rec = recorder<CloudXAdViewAdapterListener>()
        val adapter = AdViewFactory.create(
            CloudXAdViewAdapterParams(activity, "unit", "bid", extras, CloudXAdViewSize.standard, "1.0", rec.listener, testLogger)
        )
        adapter.load(load)
        settle()
        assertEquals(listOf("onAdLoaded"), rec.names)
        assertTrue(creativeId(rec.args("onAdLoaded"))!!.isNotBlank())
        // The loaded callback hands over the banner view as its first argument. Displayed and
        // impression only follow once it is attached by setContentView.
        val view = rec.args("onAdLoaded")[0] as View
        activity.setContentView(view)
        settle()
        view.performClick()
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
        adapter.destroy()
    }

    @Test
    fun interstitialLoadsAndShows() {
        val (rec, ad) = interstitial()
        ad.load(load)
        settle()
        assertTrue(ad.isAdReady())
        ad.show(show)
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
        // A shown interstitial is no longer ready, so it cannot be shown a second time.
        assertFalse(ad.isAdReady())
    }

    @Test
    fun rewardedRewardsBeforeHidden() {
        val (rec, ad) = rewarded()
        ad.load(load)
        settle()
        ad.show(show)
        settle()
        // The reward is asserted between impression and hidden, not after close.
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        // The reward passed in the params comes back unchanged, compared by equality.
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun rewardOnCloseWithoutRewardEventOnlyWhenAlwaysRewarded() {
        // extras is shared across both passes, so putBoolean overwrites the flag for the second
        // adapter. Each pass gets a fresh recorder.
        for (always in listOf(false, true)) {
            extras.putBoolean("shouldAlwaysRewardUser", always)
            val (rec, ad) = rewarded()
            ad.load(load)
            settle()
            // The user closes the ad before Vungle grants the reward.
            val vungleAd = ad.javaClass.getDeclaredField("rewardedAd").apply { isAccessible = true }.get(ad) as RewardedAd
            vungleAd.adListener.onAdEnd(vungleAd)
            val expected = if (always) listOf("onUserRewarded", "onAdHidden") else listOf("onAdHidden")
            // No settle() precedes this check, so the close and any forced reward must be reported
            // synchronously from onAdEnd.
            assertEquals(listOf("onAdLoaded") + expected, rec.names)
        }
    }

    @Test
    fun appOpenGoesThroughTheInterstitialBridge() {
        val rec = recorder<CloudXAppOpenAdapterListener>()
        val ad = AppOpenFactory.create(CloudXAppOpenAdapterParams(activity, "unit", "bid", extras, rec.listener, testLogger))
        ad.show(show)
        // Showing before any load fails at once, before settle(), and stays first in the callback
        // list below.
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, error(rec.args("onAdError")))
        ad.load(load)
        settle()
        assertTrue(creativeId(rec.args("onAdLoaded"))!!.isNotBlank())
        ad.show(show)
        settle()
        assertEquals(listOf("onAdError", "onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
    }

    @Test
    fun nativeTakesAssetsFromThePayloadAndReportsClicks() {
        val (rec, adapter) = native("""{"title":"Hi","body":"Read","cta":"Go","advertiser":"Acme","icon":"file:///i.png"}""")
        adapter.load(load)
        settle()
        val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
        assertEquals(listOf("Hi", "Read", "Go", "Acme"), listOf(ad.title, ad.body, ad.callToAction, ad.advertiser))
        assertEquals("file:///i.png", ad.icon?.uri.toString())
        val title = TextView(activity)
        val container = CloudXNativeAdView(activity).apply { addView(title); iconView = ImageView(activity) }
        activity.setContentView(container)
        // Returns true while the ad is live; after destroy the same call returns false.
        assertTrue(ad.prepareForInteraction(listOf(title), container))
        settle()
        title.performClick()
        settle()
        assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
        adapter.destroy()
        assertFalse(ad.prepareForInteraction(listOf(title), container))
    }

    @Test
    fun blankPlacementAndMissingInitFailTheLoad() {
        // An empty placement id is set before both adapters are built, so both read it.
        extras.putString("placement_id", "")
        val (irec, inter) = interstitial()
        inter.load(load)
        val (nrec, nat) = native("{}")
        VungleAds.appId = null
        // The native adapter was built while the app id was still set, then loaded after it was
        // cleared.
        nat.load(load)
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error(irec.args("onAdError")))
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, error(nrec.args("onAdError")))
        val (rrec, rew) = rewarded()
        rew.load(load)
        // Placement is still blank and the app id null here. The rewarded adapter reports not
        // initialized, while native reported invalid extras under the same state, so their checks
        // run in different orders.
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, error(rrec.args("onAdError")))
    }

    @Test
    fun vungleErrorsAreConverted() {
        val (irec, inter) = interstitial(adm = "")
        inter.load(load)
        val (nrec, nat) = native("not json")
        nat.load(load)
        settle()
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, error(irec.args("onAdError")))
        assertEquals(CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS, error(nrec.args("onAdError")))
        // Code 210 maps to ADAPTER_INVALID_LOAD_STATE by default and to ADAPTER_AD_NOT_READY when
        // true is passed.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE, VungleError(210, "x").convertToCloudXError().code)
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, VungleError(210, "x").convertToCloudXError(true).code)
        val other = VungleError(99999, "odd").convertToCloudXError()
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, other.code)
        // An unmapped code such as 99999 falls back to ADAPTER_INTERNAL_ERROR, with the code and
        // message kept in the text.
        assertEquals("[Vungle] code=99999, message=odd", other.message)
    }
}
