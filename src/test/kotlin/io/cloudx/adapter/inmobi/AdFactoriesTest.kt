/*
 * Tests the InMobi adapters, banner and MREC, interstitial, rewarded and native, each built
 * through its factory with a placement_id in the server extras. InMobiSdk.accountId is set before
 * every test. The tests cover the callback order of each lifecycle, errors from a show before
 * load, rejection of placement ids that are blank or not numeric, and the mapping from InMobi
 * status codes to CloudX error codes and messages.
 */
package io.cloudx.adapter.inmobi

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import com.inmobi.sdk.InMobiSdk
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

    @Before
    fun initSdk() {
        InMobiSdk.accountId = "acc-1"
    }

    /**
     * The helpers use the numeric id "123" by default. The placement id test passes "" and "abc"
     * instead.
     */
    private fun extras(id: String) = Bundle().apply { putString("placement_id", id) }

    private fun interstitial(rec: Recorder<CloudXInterstitialAdapterListener>, adm: String, id: String = "123") =
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", adm, extras(id), "1.0", rec.listener, testLogger))

    private fun rewarded(rec: Recorder<CloudXRewardedAdapterListener>, adm: String, id: String = "123") =
        RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", adm, extras(id), "1.0", reward, rec.listener, testLogger))

    private fun banner(rec: Recorder<CloudXAdViewAdapterListener>, size: CloudXAdViewSize, id: String = "123") =
        AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<html>ad</html>", extras(id), size, "1.0", rec.listener, testLogger))

    private fun errorCode(rec: Recorder<*>) = (rec.args("onAdError")[0] as CloudXError).code

    @Test
    fun bannerAndMrecLoadAndReportImpressionAndClick() {
        // Layout params are in pixels, dp × density. For example, a standard banner at density 2.0
        // would be 640 × 100.
        val density = activity.resources.displayMetrics.density
        // Each size gets a new recorder. The adapter is destroyed at the end of each pass before
        // the next size is loaded.
        for ((size, w, h) in listOf(Triple(CloudXAdViewSize.standard, 320, 50), Triple(CloudXAdViewSize.MREC, 300, 250))) {
            val rec = recorder<CloudXAdViewAdapterListener>()
            val adapter = banner(rec, size)
            adapter.load(CloudXAdapterLoadParams())
            settle()
            val view = rec.args("onAdLoaded")[0] as View
            assertEquals((w * density).toInt() to (h * density).toInt(), view.layoutParams.width to view.layoutParams.height)
            activity.setContentView(view)
            settle()
            view.performClick()
            settle()
            // Banners report onAdDisplayed before the impression, and the click comes last.
            assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
            adapter.destroy()
        }
    }

    @Test
    fun interstitialLoadsAndShows() {
        val rec = recorder<CloudXInterstitialAdapterListener>()
        val ad = interstitial(rec, "<html>ad</html>")
        ad.load(CloudXAdapterLoadParams())
        settle()
        assertTrue(ad.isAdReady())
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertFalse(ad.isAdReady())
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)
    }

    @Test
    fun rewardedRewardsBeforeHidden() {
        val rec = recorder<CloudXRewardedAdapterListener>()
        // The rewarded bid is a JSON with a rewards map. The reward handed back is the one from
        // the params.
        val ad = rewarded(rec, """{"rewards":{"coins":5}}""")
        ad.load(CloudXAdapterLoadParams())
        settle()
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun showBeforeLoadIsNotReady() {
        val i = recorder<CloudXInterstitialAdapterListener>()
        // Both formats report ADAPTER_AD_NOT_READY synchronously when show is called before any
        // load.
        interstitial(i, "<html>ad</html>").show(CloudXAdapterShowParams(activity))
        val r = recorder<CloudXRewardedAdapterListener>()
        rewarded(r, "<html>ad</html>").show(CloudXAdapterShowParams(activity))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, errorCode(i))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, errorCode(r))
    }

    @Test
    fun blankOrNonNumericPlacementIdFailsEveryLoad() {
        // Every format fails on load synchronously, with no settle, and with
        // INVALID_SERVER_EXTRAS, whatever its bid ("x", "{}").
        for (id in listOf("", "abc")) {
            val b = recorder<CloudXAdViewAdapterListener>().also { banner(it, CloudXAdViewSize.standard, id).load(CloudXAdapterLoadParams()) }
            val i = recorder<CloudXInterstitialAdapterListener>().also { interstitial(it, "x", id).load(CloudXAdapterLoadParams()) }
            val r = recorder<CloudXRewardedAdapterListener>().also { rewarded(it, "x", id).load(CloudXAdapterLoadParams()) }
            val n = recorder<CloudXNativeAdAdapterListener>().also {
                NativeFactory.create(CloudXNativeAdAdapterParams(activity, "{}", extras(id), emptyMap(), "1.0", it.listener, testLogger))
                    .load(CloudXAdapterLoadParams())
            }
            for (rec in listOf(b, i, r, n)) {
                assertEquals(listOf("onAdError"), rec.names)
                assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, errorCode(rec))
            }
        }
    }

    @Test
    fun loadFailuresMapToCloudXErrors() {
        val rec = recorder<CloudXInterstitialAdapterListener>()
        // A bid that is only whitespace fails after settle() as ADAPTER_NO_FILL.
        interstitial(rec, " ").load(CloudXAdapterLoadParams())
        settle()
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, errorCode(rec))
        // NO_ERROR reaching this conversion is still a failure and maps to ADAPTER_INTERNAL_ERROR.
        // REPETITIVE_LOAD maps to ADAPTER_INVALID_LOAD_STATE.
        val expected = mapOf(
            StatusCode.NETWORK_UNREACHABLE to CloudXErrorCode.ADAPTER_NO_CONNECTION,
            StatusCode.REQUEST_INVALID to CloudXErrorCode.ADAPTER_BAD_REQUEST,
            StatusCode.REQUEST_TIMED_OUT to CloudXErrorCode.ADAPTER_TIMEOUT,
            StatusCode.SERVER_ERROR to CloudXErrorCode.ADAPTER_SERVER_ERROR,
            StatusCode.REPETITIVE_LOAD to CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE,
            StatusCode.MONETIZATION_DISABLED to CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION,
            StatusCode.AD_NO_LONGER_AVAILABLE to CloudXErrorCode.ADAPTER_AD_EXPIRED,
            StatusCode.NO_ERROR to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
        )
        for ((status, code) in expected) assertEquals(code, InMobiAdRequestStatus(status, "m").convertToCloudXError().code)
        // The message format is "[InMobi] code=<status>, message=<text>", and NO_FILL is checked
        // through its message only.
        assertEquals("[InMobi] code=NO_FILL, message=m", InMobiAdRequestStatus(StatusCode.NO_FILL, "m").convertToCloudXError().message)
    }
}
