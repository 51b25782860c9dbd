/*
 * Tests the Mintegral adapters for MREC banner, interstitial, rewarded and app-open through their
 * factories. It also covers a rewarded adapter built directly with a custom handler factory.
 * Before each test resetMintegral runs and Initializer.initialized is set to true, so the adapters
 * see an initialized state without initialize being called. The fullscreen formats share
 * loadAndShow, which asserts that readiness is true after load and false after show. loadErrors
 * loads all four formats with the same extras and needs each recorder to hold exactly one call.
 */
package io.cloudx.adapter.mintegral

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdFactoriesTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reward = CloudXReward("coins", 5)
    /**
     * The same load and show params objects are reused by every call in the class.
     */
    private val load = CloudXAdapterLoadParams()
    private val show = CloudXAdapterShowParams(activity)

    @Before
    fun initialized() {
        resetMintegral()
        Initializer.initialized.set(true)
    }

    /**
     * By default both IDs are set and shouldAlwaysRewardUser is false; a test blanks one argument
     * to reach a failure.
     */
    private fun extras(placement: String = "pl-1", unit: String = "unit-1", alwaysReward: Boolean = false) = Bundle().apply {
        putString("placement_id", placement)
        putString("ad_unit_id", unit)
        putBoolean("shouldAlwaysRewardUser", alwaysReward)
    }

    /**
     * The banner is always built with the MREC size.
     */
    private fun banner(l: CloudXAdViewAdapterListener, extras: Bundle = extras()) =
        AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "bid-1", extras, CloudXAdViewSize.MREC, "1.0", l, testLogger))
    private fun interstitial(l: CloudXInterstitialAdapterListener, extras: Bundle = extras()) =
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "bid-1", extras, "1.0", l, testLogger))
    private fun rewarded(l: CloudXRewardedAdapterListener, extras: Bundle = extras()) =
        RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "bid-1", extras, "1.0", reward, l, testLogger))
    private fun appOpen(l: CloudXAppOpenAdapterListener, extras: Bundle = extras()) =
        AppOpenFactory.create(CloudXAppOpenAdapterParams(activity, "unit", "bid-1", extras, l, testLogger))

    /**
     * Shared by the fullscreen formats: readiness must flip to true after the load settles and
     * back to false after the show settles.
     */
    private fun loadAndShow(ad: CloudXFullscreenAdapter) {
        ad.load(load)
        settle()
        assertTrue(ad.isAdReady())
        ad.show(show)
        settle()
        assertFalse(ad.isAdReady())
    }

    @Test
    fun bannerLoadsThenCountsItsImpressionOnceAttachedAndItsClick() {
        val rec = recorder<CloudXAdViewAdapterListener>()
        banner(rec.listener).load(load)
        settle()
        assertEquals(listOf("onAdLoaded"), rec.names)
        val view = rec.args("onAdLoaded")[0] as View
        // The second argument of onAdLoaded is a Bundle that must carry a creative_id.
        assertNotNull((rec.args("onAdLoaded")[1] as Bundle).getString("creative_id"))
        activity.setContentView(view)
        settle()
        view.performClick()
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
    }

    @Test
    fun interstitialLoadsAndShows() {
        val rec = recorder<CloudXInterstitialAdapterListener>()
        loadAndShow(interstitial(rec.listener))
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val rec = recorder<CloudXRewardedAdapterListener>()
        loadAndShow(rewarded(rec.listener))
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun appOpenShowsOverTheActivityAndLeavesNothingBehind() {
        val rec = recorder<CloudXAppOpenAdapterListener>()
        // The child count is taken before the show so the check after it proves the app-open ad
        // leaves no view in the content frame.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val children = content.childCount
        loadAndShow(appOpen(rec.listener))
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
        assertEquals(children, content.childCount)
    }

    /** The one callback each of the four formats gave when loaded with [extras]. */
    private fun loadErrors(extras: Bundle): List<String?> {
        val b = recorder<CloudXAdViewAdapterListener>()
        val i = recorder<CloudXInterstitialAdapterListener>()
        val r = recorder<CloudXRewardedAdapterListener>()
        val o = recorder<CloudXAppOpenAdapterListener>()
        banner(b.listener, extras).load(load)
        interstitial(i.listener, extras).load(load)
        rewarded(r.listener, extras).load(load)
        appOpen(o.listener, extras).load(load)
        settle()
        // single() fails if a format gave no callback or more than one; each entry reads like
        // "onAdError ADAPTER_INVALID_SERVER_EXTRAS: Mintegral placement ID is null or empty".
        return listOf(b, i, r, o).map { rec -> rec.calls.single().let { (name, args) -> "$name ${(args[0] as CloudXError).code}: ${(args[0] as CloudXError).message}" } }
    }

    @Test
    fun blankPlacementOrAdUnitIdFailsEveryLoad() {
        // Each blank ID has its own message, and all four formats must report it the same way.
        assertEquals(List(4) { "onAdError ADAPTER_INVALID_SERVER_EXTRAS: Mintegral placement ID is null or empty" }, loadErrors(extras(placement = "")))
        assertEquals(List(4) { "onAdError ADAPTER_INVALID_SERVER_EXTRAS: Mintegral ad unit ID is null or empty" }, loadErrors(extras(unit = "")))
    }

    @Test
    fun showBeforeLoadIsNotReady() {
        val i = recorder<CloudXInterstitialAdapterListener>()
        val r = recorder<CloudXRewardedAdapterListener>()
        val o = recorder<CloudXAppOpenAdapterListener>()
        interstitial(i.listener).show(show)
        rewarded(r.listener).show(show)
        appOpen(o.listener).show(show)
        settle()
        // A show without a load must give exactly one callback per format, carrying
        // ADAPTER_AD_NOT_READY.
        listOf(i, r, o).forEach { assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, (it.calls.single().second[0] as CloudXError).code) }
    }

    /** A video the user closes before its end. */
    private class ClosedEarly(context: Context, placementId: String, unitId: String) : MBBidRewardVideoHandler(context, placementId, unitId) {
        /**
         * Kept so showFromBid can call back into the listener the adapter registered.
         */
        private var listener: RewardVideoListener? = null
        override fun setRewardVideoListener(listener: RewardVideoListener?) {
            this.listener = listener
            // The listener is still passed on to the base handler, so loading works as usual.
            super.setRewardVideoListener(listener)
        }
        /**
         * Playback is skipped, and the show goes straight to onAdClose with RewardInfo(false).
         */
        override fun showFromBid(activity: Activity?) {
            listener?.onAdClose(null, RewardInfo(false))
        }
    }

    private fun closedEarly(alwaysReward: Boolean): List<String> {
        val rec = recorder<CloudXRewardedAdapterListener>()
        // The lambda is the adapter's handler factory: it receives the context, placement ID and
        // unit ID and returns ClosedEarly, so the show closes at once.
        val ad = MintegralRewardedAdapter(activity, extras(alwaysReward = alwaysReward), "bid-1", reward, rec.listener, testLogger) { c, p, u -> ClosedEarly(c, p, u) }
        ad.load(load)
        settle()
        ad.show(show)
        // No settle follows the show; the names are read right after the close callback returns.
        return rec.names
    }

    @Test
    fun anEarlyCloseRewardsOnlyWithShouldAlwaysRewardUser() {
        // Without the flag an early close gives no reward, and no display or impression appears
        // because the handler never reports them; with the flag, onUserRewarded comes before
        // onAdHidden.
        assertEquals(listOf("onAdLoaded", "onAdHidden"), closedEarly(false))
        assertEquals(listOf("onAdLoaded", "onUserRewarded", "onAdHidden"), closedEarly(true))
    }
}
