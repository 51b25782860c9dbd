/*
 * Tests the Pangle adapters for banner, MREC, interstitial, rewarded and app open, plus the
 * mapping of Pangle's numeric error codes. Helpers build each adapter from a placement id. The
 * loadAndShow extension loads, settles, asserts readiness, then shows and settles, so the
 * full-screen tests only compare recorded callbacks. The reward-failure test reaches the SDK ad's
 * interaction listener through the adapter's private rewardedAd field. It changes the server
 * Bundle after the adapter was created, which shows the always-reward flag is read when the ad is
 * dismissed.
 */
package io.cloudx.adapter.pangle

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import io.cloudx.adapter.Recorder
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PangleAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reward = CloudXReward("coins", 5)

    private fun extras(placementId: String) = Bundle().apply { putString("placement_id", placementId) }

    /**
     * Loads and settles straight away and returns only the recorder; the loaded view is read from
     * onAdLoaded.
     */
    private fun banner(size: CloudXAdViewSize, placementId: String = "pl-1") = recorder<CloudXAdViewAdapterListener>().also {
        AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "bid", extras(placementId), size, "1.0", it.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        settle()
    }

    private fun interstitial(rec: Recorder<CloudXInterstitialAdapterListener>, placementId: String = "pl-1") =
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "bid", extras(placementId), "1.0", rec.listener, testLogger))

    private fun rewarded(rec: Recorder<CloudXRewardedAdapterListener>, server: Bundle = extras("pl-1")) =
        RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "bid", server, "1.0", reward, rec.listener, testLogger))

    private fun appOpen(rec: Recorder<CloudXAppOpenAdapterListener>, placementId: String = "pl-1") =
        AppOpenFactory.create(CloudXAppOpenAdapterParams(activity, "unit", "bid", extras(placementId), rec.listener, testLogger))

    /**
     * An extension on CloudXFullscreenAdapter, so the interstitial, rewarded and app open tests
     * share one load-then-show path.
     */
    private fun CloudXFullscreenAdapter.loadAndShow() {
        load(CloudXAdapterLoadParams())
        settle()
        assertEquals(true, isAdReady())
        show(CloudXAdapterShowParams(activity))
        settle()
    }

    private fun code(rec: Recorder<*>) = (rec.args("onAdError")[0] as CloudXError).code

    @Test
    fun bannerAndMrecShowOnAttachAndReportClicks() {
        val rec = banner(CloudXAdViewSize.standard)
        val view = rec.args("onAdLoaded")[0] as View
        activity.setContentView(view)
        settle()
        view.performClick()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
        val mrec = banner(CloudXAdViewSize.MREC).args("onAdLoaded")[0] as View
        // The MREC view gets a minimum height of 250 and the standard banner 50.
        assertEquals(250 to 50, mrec.minimumHeight to view.minimumHeight)
    }

    @Test
    fun interstitialLoadsAndShows() {
        val rec = recorder<CloudXInterstitialAdapterListener>()
        interstitial(rec).loadAndShow()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
    }

    @Test
    fun appOpenLoadsAndShows() {
        val rec = recorder<CloudXAppOpenAdapterListener>()
        appOpen(rec).loadAndShow()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
    }

    @Test
    fun rewardedRewardsBeforeHidden() {
        val rec = recorder<CloudXRewardedAdapterListener>()
        rewarded(rec).loadAndShow()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun rewardFailureRewardsOnlyWithAlwaysReward() {
        val rec = recorder<CloudXRewardedAdapterListener>()
        val server = extras("pl-1")
        val adapter = rewarded(rec, server).apply { loadAndShow() }
        // Reflection reads the private rewardedAd after show; its adInteractionListener is the
        // listener the adapter registered.
        val ad = PangleRewardedAdapter::class.java.getDeclaredField("rewardedAd").apply { isAccessible = true }.get(adapter) as PAGRewardedAd
        val sdk = ad.adInteractionListener
        // Clearing leaves only the calls made from here on.
        rec.calls.clear()
        sdk.onUserEarnedRewardFail(60007, "not verified")
        sdk.onAdDismissed()
        // A reward failure followed by a dismiss gives only onAdHidden.
        assertEquals(listOf("onAdHidden"), rec.names)
        // The same Bundle the adapter was built with is changed here, and the next dismiss now
        // pays the reward before hidden.
        server.putBoolean("shouldAlwaysRewardUser", true)
        sdk.onAdDismissed()
        assertEquals(listOf("onAdHidden", "onUserRewarded", "onAdHidden"), rec.names)
    }

    @Test
    fun blankPlacementFailsAndShowBeforeLoadIsNotReady() {
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(banner(CloudXAdViewSize.standard, "")))
        val i = recorder<CloudXInterstitialAdapterListener>()
        val r = recorder<CloudXRewardedAdapterListener>()
        val a = recorder<CloudXAppOpenAdapterListener>()
        // Each full-screen type with a blank placement fails at load.
        listOf(interstitial(i, ""), rewarded(r, extras("")), appOpen(a, "")).forEach { it.load(CloudXAdapterLoadParams()) }
        settle()
        listOf(i, r, a).forEach { assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(it)) }
        listOf(i, r, a).forEach { it.calls.clear() }
        // These are new, unloaded adapters using the cleared recorders, so show fails with
        // ADAPTER_AD_NOT_READY.
        listOf(interstitial(i), rewarded(r), appOpen(a)).forEach { it.show(CloudXAdapterShowParams(activity)) }
        listOf(i, r, a).forEach { assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, code(it)) }
    }

    @Test
    fun errorCodesMapToCloudXCodes() {
        // Several codes share a target: 40000 and 40029 are configuration errors, 101 and 107
        // display failures, and 60006 and 40030 internal errors.
        val expected = mapOf(
            20001 to CloudXErrorCode.ADAPTER_NO_FILL, -2 to CloudXErrorCode.ADAPTER_NO_CONNECTION,
            -11 to CloudXErrorCode.ADAPTER_AD_EXPIRED, 40000 to CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION,
            40029 to CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION, 101 to CloudXErrorCode.ADAPTER_DISPLAY_FAILED,
            107 to CloudXErrorCode.ADAPTER_DISPLAY_FAILED, 50001 to CloudXErrorCode.ADAPTER_SERVER_ERROR,
            60006 to CloudXErrorCode.ADAPTER_INTERNAL_ERROR, 60007 to CloudXErrorCode.ADAPTER_REWARD_ERROR,
            -8 to CloudXErrorCode.ADAPTER_AD_FREQUENCY_CAPPED, -9 to CloudXErrorCode.ADAPTER_BAD_REQUEST,
            40030 to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
        )
        // Comparing whole maps reports every mismatched code in one failure.
        assertEquals(expected, expected.mapValues { it.key.toPangleCloudXError("m").code })
        // A null message is written as the text null after the code.
        assertEquals("[Pangle] code=-2, message=null", (-2).toPangleCloudXError(null).message)
    }
}
