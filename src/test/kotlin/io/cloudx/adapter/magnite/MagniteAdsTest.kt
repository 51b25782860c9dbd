/*
 * Exercises the Magnite banner/MREC, interstitial and rewarded adapters after an Initializer run
 * with a site ID. Three recorders, one per listener type, are shared by each test; calls are
 * cleared whenever a test reuses one. The flow is create through a factory, load, settle, show,
 * settle, then compare the ordered callback names. The error test also calls the resolve functions
 * directly to check how SDK text maps to CloudXErrorCode. Here watchToEnd = false makes a shown
 * rewarded video close without a reward unless shouldAlwaysRewardUser is set.
 */
package io.cloudx.adapter.magnite

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.magnite.sdk.adsbase.Ad
import com.magnite.sdk.adsbase.MagniteRewardedAd
import io.cloudx.adapter.Recorder
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An Activity whose window has no android.R.id.content frame. */
class NoContentActivity : Activity() {
    /**
     * Returns null only for android.R.id.content, and every other ID uses the normal lookup; the
     * unchecked cast returns the null or the found view as the caller's T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = (if (id == android.R.id.content) null else super.findViewById<T>(id)) as T
}

@RunWith(RobolectricTestRunner::class)
class MagniteAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val banner = recorder<CloudXAdViewAdapterListener>()
    private val interstitial = recorder<CloudXInterstitialAdapterListener>()
    private val rewarded = recorder<CloudXRewardedAdapterListener>()
    /**
     * Given to every rewarded adapter; onUserRewarded must report this same value.
     */
    private val reward = CloudXReward("coins", 5)

    @Before
    fun initialize() {
        // Clears the init flag and SDK IDs so Initializer runs again with site-1; watchToEnd is
        // set back to true because one test turns it off.
        resetMagnite()
        MagniteRewardedAd.watchToEnd = true
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("siteId", "site-1") }, false, "1.0",
            recorder<CloudXAdapterInitListener>().listener, testLogger))
        settle()
    }

    /**
     * An empty zone ID is what drives the invalid-extras cases.
     */
    private fun extras(zone: String, alwaysReward: Boolean = false) =
        Bundle().apply { putString("zone_id", zone); putBoolean("shouldAlwaysRewardUser", alwaysReward) }

    private fun createInterstitial(zone: String) =
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "<bid/>", extras(zone), "1.0", interstitial.listener, testLogger))

    private fun createRewarded(extras: Bundle) =
        RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "<bid/>", extras, "1.0", reward, rewarded.listener, testLogger))

    /**
     * Reads the code of the error passed to the first onAdError call.
     */
    private fun code(rec: Recorder<*>) = (rec.args("onAdError")[0] as CloudXError).code

    @Test
    fun bannerAndMrecLoadShowAndClick() {
        // Calls are cleared at the start of each pass so the order check sees only that size; the
        // expected layout size is dp times density, for example 320 x 50 at density 2.0 becomes
        // 640 x 100.
        for ((size, w, h) in listOf(Triple(CloudXAdViewSize.standard, 320, 50), Triple(CloudXAdViewSize.MREC, 300, 250))) {
            banner.calls.clear()
            val ad = AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<bid/>", extras("zone-1"), size, "1.0", banner.listener, testLogger))
            ad.load(CloudXAdapterLoadParams())
            settle()
            val view = banner.args("onAdLoaded")[0] as View
            // The view is attached and settled before the click, so the expected order is loaded,
            // displayed, impression, then clicked.
            activity.setContentView(view)
            settle()
            view.performClick()
            settle()
            assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), banner.names)
            val density = activity.resources.displayMetrics.density
            assertEquals(listOf((w * density).toInt(), (h * density).toInt()), listOf(view.layoutParams.width, view.layoutParams.height))
            // Each pass destroys its ad before the next size is created.
            ad.destroy()
        }
    }

    @Test
    fun interstitialShowsOverTheContentAndCleansUp() {
        // The content frame is taken before show so its child count can be checked on both sides
        // of it.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val ad = createInterstitial("zone-1")
        ad.load(CloudXAdapterLoadParams())
        settle()
        ad.show(CloudXAdapterShowParams(activity))
        // Right after show, before settling, one child sits in the content frame; after settle it
        // is gone and the ad is no longer ready.
        assertEquals(1, content.childCount)
        settle()
        assertEquals(0, content.childCount)
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), interstitial.names)
        assertFalse(ad.isAdReady())
    }

    @Test
    fun interstitialShowsWithoutAContentFrame() {
        // This activity's content lookup returns null, yet show must still give the full callback
        // order.
        val bare = Robolectric.buildActivity(NoContentActivity::class.java).setup().get()
        val ad = createInterstitial("zone-1")
        ad.load(CloudXAdapterLoadParams())
        settle()
        ad.show(CloudXAdapterShowParams(bare))
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), interstitial.names)
    }

    @Test
    fun rewardedRewardsOnceOnCloseAndAlwaysWhenAsked() {
        val ad = createRewarded(extras("zone-1"))
        ad.load(CloudXAdapterLoadParams())
        settle()
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rewarded.names)
        // The reward reported is the exact CloudXReward given at creation.
        assertEquals(reward, rewarded.args("onUserRewarded")[0])
        assertFalse(ad.isAdReady())
        // From here each video closes early; with shouldAlwaysRewardUser false there must be no
        // reward, and with it true exactly one onUserRewarded.
        MagniteRewardedAd.watchToEnd = false
        for ((always, expected) in listOf(false to emptyList(), true to listOf("onUserRewarded"))) {
            rewarded.calls.clear()
            val early = createRewarded(extras("zone-1", always))
            early.load(CloudXAdapterLoadParams())
            settle()
            early.show(CloudXAdapterShowParams(activity))
            settle()
            assertEquals(expected, rewarded.names.filter { it == "onUserRewarded" })
        }
    }

    @Test
    fun loadsAndShowsRefusedEarly() {
        // Each format loads with an empty zone ID, and the codes are read without a settle, so the
        // error must be reported synchronously.
        val noZone = listOf(
            { AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<bid/>", extras(""), CloudXAdViewSize.standard, "1.0", banner.listener, testLogger)).load(CloudXAdapterLoadParams()) },
            { createInterstitial("").load(CloudXAdapterLoadParams()) },
            { createRewarded(extras("")).load(CloudXAdapterLoadParams()) },
        )
        noZone.forEach { it() }
        listOf(banner, interstitial, rewarded).forEach { assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(it)) }
        rewarded.calls.clear()
        // A fresh rewarded ad shown without a load reports ADAPTER_AD_NOT_READY.
        createRewarded(extras("zone-1")).show(CloudXAdapterShowParams(activity))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, code(rewarded))
        // After the reset the adapter counts as uninitialized, so even a valid zone fails with
        // ADAPTER_NOT_INITIALIZED.
        resetMagnite()
        interstitial.calls.clear()
        createInterstitial("zone-1").load(CloudXAdapterLoadParams())
        assertEquals(CloudXErrorCode.ADAPTER_NOT_INITIALIZED, code(interstitial))
    }

    @Test
    fun errorsResolveFromSdkText() {
        // "Empty response" and "Network 204" map to no fill, a 503 status maps to a server error,
        // and unmatched text such as "boom" falls through to internal error; each message keeps
        // the text behind "[Magnite] ".
        val cases = mapOf(
            "Empty response" to CloudXErrorCode.ADAPTER_NO_FILL,
            "Request failed, status 503" to CloudXErrorCode.ADAPTER_SERVER_ERROR,
            "Ad not ready" to CloudXErrorCode.ADAPTER_AD_NOT_READY,
            "Ad expired" to CloudXErrorCode.ADAPTER_AD_EXPIRED,
            "Network unreachable" to CloudXErrorCode.ADAPTER_NO_CONNECTION,
            "Network 204" to CloudXErrorCode.ADAPTER_NO_FILL,
            "boom" to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
        )
        // The text is passed as the assertion message, so a failing case names itself.
        cases.forEach { (text, expected) -> assertEquals(text, CloudXError(expected, "[Magnite] $text"), resolveStringError(text)) }
        // A null ad error gives internal error with "Unknown error" as its text.
        assertEquals(CloudXError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, "[Magnite] Unknown error"), resolveAdError(null))
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, resolveViewError(View(activity)).code)
        // A default Ad() is rendered as its state, type, ready and tiedToAdm fields.
        assertEquals("[Magnite] state=UNLOADED, type=null, ready=false, tiedToAdm=false", resolveAdError(Ad()).message)
        // Through a load: an empty bid is the SDK's no fill.
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "", extras("zone-1"), "1.0", interstitial.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        settle()
        // The empty bid string from the load above reaches onAdError as ADAPTER_NO_FILL.
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, code(interstitial))
    }
}
