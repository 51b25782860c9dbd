/*
 * Tests run the TaurusX banner, interstitial, rewarded and native adapter factories against the
 * TaurusX SDK classes on a Robolectric activity, with TaurusXAds.init run before each test. The
 * helpers build adapter params whose server extras carry "placement_id" and return recorders,
 * whose call names are compared in order. The tests cover the happy-path callback sequences, the
 * reward rules driven through the SDK listener, parsing of the "is_muted" text, and an icon
 * downloaded from a loopback HTTP server. They also cover the error codes for a blank placement
 * and for show before load.
 */
package io.cloudx.adapter.taurusx

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.taurusx.tax.api.OnTaurusXRewardListener
import com.taurusx.tax.api.TaurusXAds
import com.taurusx.tax.api.TaurusXInterstitialAds
import com.taurusx.tax.api.TaurusXRewardedAds
import io.cloudx.adapter.Recorder
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.settleUntil
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class TaurusXAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The rewarded tests compare recorded rewards against this instance with equals.
     */
    private val reward = CloudXReward("coins", 5)

    @Before
    fun init() = TaurusXAds.init(activity, "app-1")

    /**
     * Extra pairs become further string extras, such as ("is_muted" to value).
     */
    private fun extras(placementId: String, vararg more: Pair<String, String>) =
        Bundle().apply { putString("placement_id", placementId); more.forEach { putString(it.first, it.second) } }

    /**
     * Banner loads at once, and the loaded View is reached through the first argument of
     * onAdLoaded.
     */
    private fun banner(size: CloudXAdViewSize, placementId: String = "pl-1") = recorder<CloudXAdViewAdapterListener>().also {
        AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "bid", extras(placementId), size, "1.0", it.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        settle()
    }

    /**
     * The interstitial and rewarded helpers only create the adapter, so each test chooses when
     * load and show happen.
     */
    private fun interstitial(rec: Recorder<CloudXInterstitialAdapterListener>, server: Bundle = extras("pl-1")) =
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "bid", server, "1.0", rec.listener, testLogger))

    private fun rewarded(rec: Recorder<CloudXRewardedAdapterListener>, server: Bundle = extras("pl-1")) =
        RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "bid", server, "1.0", reward, rec.listener, testLogger))

    private fun native(adm: String, placementId: String = "pl-1") = recorder<CloudXNativeAdAdapterListener>().also {
        NativeFactory.create(CloudXNativeAdAdapterParams(activity, adm, extras(placementId), emptyMap(), "1.0", it.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        // A plain settle could return before the icon download has finished, so this waits until
        // at least one callback has been recorded.
        settleUntil { it.calls.isNotEmpty() } // the icon is fetched on a background thread
    }

    /**
     * Checking isAdReady between load and show makes a failed load show up here rather than as a
     * later show error.
     */
    private fun CloudXFullscreenAdapter.loadAndShow() {
        load(CloudXAdapterLoadParams())
        settle()
        assertEquals(true, isAdReady())
        show(CloudXAdapterShowParams(activity))
        settle()
    }

    /**
     * Reads the code from the first onAdError argument that was recorded.
     */
    private fun code(rec: Recorder<*>) = (rec.args("onAdError")[0] as CloudXError).code

    @Test
    fun bannerAndMrecShowOnAttachAndReportClicks() {
        val rec = banner(CloudXAdViewSize.standard)
        val view = rec.args("onAdLoaded")[0] as View
        // onAdDisplayed and onAdImpression are expected only after the view is attached and settle
        // runs. The click then adds onAdClicked.
        activity.setContentView(view)
        settle()
        view.performClick()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
        val mrec = banner(CloudXAdViewSize.MREC).args("onAdLoaded")[0] as View
        // The MREC view is expected to have a minimum height of 250, and the standard banner a
        // minimum height of 50.
        assertEquals(250 to 50, mrec.minimumHeight to view.minimumHeight)
    }

    @Test
    fun interstitialLoadsAndShows() {
        val rec = recorder<CloudXInterstitialAdapterListener>()
        interstitial(rec).loadAndShow()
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
    fun failedRewardPaysOnlyWithAlwaysReward() {
        val rec = recorder<CloudXRewardedAdapterListener>()
        val server = extras("pl-1")
        val adapter = rewarded(rec, server)
        // The private createListener(String) is invoked by reflection to get the listener the
        // adapter hands to the SDK. This lets the test fire SDK callbacks directly, with no real
        // ad.
        val sdk = TaurusXRewardedAdapter::class.java.getDeclaredMethod("createListener", String::class.java)
            .apply { isAccessible = true }.invoke(adapter, "pl-1") as OnTaurusXRewardListener
        // A null reward followed by onRewardFailed must pay nothing, so the close yields only
        // onAdHidden.
        sdk.onRewarded(null)
        sdk.onRewardFailed()
        sdk.onAdClosed()
        assertEquals(listOf("onAdHidden"), rec.names)
        // The test changes the same Bundle the adapter was created with, after creation. The
        // second close then pays, giving onUserRewarded before onAdHidden. The test thus expects
        // the flag to be read when the ad closes.
        server.putBoolean("shouldAlwaysRewardUser", true)
        sdk.onAdClosed()
        assertEquals(listOf("onAdHidden", "onUserRewarded", "onAdHidden"), rec.names)
    }

    @Test
    fun isMutedIsParsedFromText() {
        fun mutes(value: String): Pair<Boolean?, Boolean?> {
            // Resetting to null separates "mute never set" from an explicit false.
            TaurusXInterstitialAds.lastMute = null
            TaurusXRewardedAds.lastMute = null
            // This first interstitial load has no is_muted key, and the two loads that follow
            // carry the value under test.
            interstitial(recorder()).load(CloudXAdapterLoadParams())
            interstitial(recorder(), extras("pl-1", "is_muted" to value)).load(CloudXAdapterLoadParams())
            rewarded(recorder(), extras("pl-1", "is_muted" to value)).load(CloudXAdapterLoadParams())
            return TaurusXInterstitialAds.lastMute to TaurusXRewardedAds.lastMute
        }
        // " Yes " is expected to count as true despite the spaces and mixed case, and "0" as
        // false. For "maybe", the rewarded mute stays null.
        assertEquals(true to true, mutes(" Yes "))
        assertEquals(false to false, mutes("0"))
        assertEquals(false to null, mutes("maybe"))
    }

    @Test
    fun nativeLoadsAssetsAndIconAndReportsImpressionAndClick() {
        // A real 4x4 PNG is encoded in memory, so the icon download has decodable bytes to return.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 on the loopback address picks a free port. Only "/icon.png" has a handler, so
        // other paths get the server's 404.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/icon.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { b -> b.write(png) } }
            start()
        }
        try {
            val base = "http://${server.address.hostString}:${server.address.port}"
            val rec = native("""{"title":"Hi","body":"Body","call_to_action":"Install","icon":"$base/icon.png"}""")
            val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
            assertEquals(listOf("Hi", "Body", "Install"), listOf(ad.title, ad.body, ad.callToAction))
            assertNotNull(ad.icon)
            val cta = TextView(activity)
            // The container gets an icon view and the CTA view as a child before it is attached to
            // the activity.
            val container = CloudXNativeAdView(activity).apply { iconView = ImageView(activity); addView(cta); addView(FrameLayout(activity)) }
            activity.setContentView(container)
            // Impression is expected after prepareForInteraction returns true and settle runs. The
            // CTA click then reports onAdClicked.
            assertEquals(true, ad.prepareForInteraction(listOf(cta), container))
            settle()
            cta.performClick()
            assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
            // An icon URL that returns 404 still loads the ad, with icon null, so a failed icon is
            // not a load error.
            val missing = native("""{"title":"Hi","icon":"$base/missing.png"}""").args("onNativeAdLoaded")[0] as CloudXNativeAd
            assertNull(missing.icon)
        } finally {
            // Stopping with delay 0 runs even when an assertion throws, so the port is freed.
            server.stop(0)
        }
    }

    @Test
    fun blankPlacementFailsAndShowBeforeLoadIsNotReady() {
        // A blank placement fails banner and native loads with ADAPTER_INVALID_SERVER_EXTRAS.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(banner(CloudXAdViewSize.standard, "")))
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(native("{}", "")))
        val i = recorder<CloudXInterstitialAdapterListener>()
        val r = recorder<CloudXRewardedAdapterListener>()
        listOf(interstitial(i, extras("")), rewarded(r, extras(""))).forEach { it.load(CloudXAdapterLoadParams()) }
        // The recorders are cleared so the following checks read the errors from the show calls,
        // not the earlier load errors.
        listOf(i, r).forEach { assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(it)); it.calls.clear() }
        // These are fresh adapters that were never loaded, so show must report
        // ADAPTER_AD_NOT_READY.
        listOf(interstitial(i), rewarded(r)).forEach { it.show(CloudXAdapterShowParams(activity)) }
        listOf(i, r).forEach { assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, code(it)) }
    }
}
