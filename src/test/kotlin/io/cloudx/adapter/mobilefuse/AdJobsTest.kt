/*
 * Tests the MobileFuse ad adapters built by AdViewFactory, InterstitialFactory, RewardedFactory
 * and NativeFactory. Each adapter is driven through load, attach or show, and the test compares
 * the ordered callbacks a recorder captured. settle runs pending work between steps so SDK
 * callbacks land before assertions. The reward-on-close test uses reflection to reach the SDK ad's
 * private listener and fires its close directly, which covers a close with no earned reward. The
 * native test also idles the main looper to reach expiry, and the last test checks how AdError
 * values map to host codes and message text.
 */
package io.cloudx.adapter.mobilefuse

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseNativeAd
import com.mobilefuse.sdk.MobileFuseRewardedAd
import io.cloudx.adapter.Recorder
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    /**
     * A Robolectric activity hosts the banner and native views and is the context passed to show.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reward = CloudXReward("coins", 5)

    /**
     * An empty placementId exercises the invalid-extras path; alwaysReward sets the
     * shouldAlwaysRewardUser flag read by the rewarded adapter.
     */
    private fun extras(placementId: String = "pl-1", alwaysReward: Boolean = false) = Bundle().apply {
        putString("placement_id", placementId)
        putBoolean("shouldAlwaysRewardUser", alwaysReward)
    }

    /**
     * Reads the code of the CloudXError carried by an onAdError call.
     */
    private fun code(rec: Recorder<*>) = (rec.args("onAdError")[0] as CloudXError).code

    @Test
    fun bannerAndMrecImpressOnAttachAndExpandOnClick() {
        // Both sizes go through the same path, so one loop checks both.
        for (size in listOf(CloudXAdViewSize.standard, CloudXAdViewSize.MREC)) {
            val rec = recorder<CloudXAdViewAdapterListener>()
            val ad = AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<bid/>", extras(), size, "1.0", rec.listener, testLogger))
            ad.load(CloudXAdapterLoadParams())
            settle()
            val view = rec.args("onAdLoaded")[0] as View
            // Attaching the loaded view to the window is what produces displayed and impression.
            activity.setContentView(view)
            settle()
            view.performClick()
            view.performClick()
            // Two clicks produce clicked, expanded and collapsed, with clicked recorded only once.
            assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked", "onAdExpanded", "onAdCollapsed"), rec.names)
            // Destroying each ad keeps the first size's ad from reacting during the second pass.
            ad.destroy()
        }
    }

    @Test
    fun interstitialShowsOnceLoadedAndRejectsBlankPlacementAndEarlyShow() {
        val rec = recorder<CloudXInterstitialAdapterListener>()
        val ad = InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "<bid/>", extras(), "1.0", rec.listener, testLogger))
        // Show before load fails with ADAPTER_AD_NOT_READY.
        ad.show(CloudXAdapterShowParams(activity))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, code(rec))
        // Clearing here makes the later sequence start at onAdLoaded.
        rec.calls.clear()
        ad.load(CloudXAdapterLoadParams())
        settle()
        assertTrue(ad.isAdReady())
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), rec.names)

        val blank = recorder<CloudXInterstitialAdapterListener>()
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "<bid/>", extras(""), "1.0", blank.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        // No settle runs here, so the blank-placement failure is reported during load itself.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(blank))
    }

    /**
     * Returns the recorder paired with an adapter that has already loaded and settled.
     */
    private fun rewarded(alwaysReward: Boolean) = recorder<CloudXRewardedAdapterListener>().let { rec ->
        rec to RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "<bid/>", extras(alwaysReward = alwaysReward), "1.0", reward, rec.listener, testLogger))
            .also { it.load(CloudXAdapterLoadParams()); settle() }
    }

    @Test
    fun rewardedPaysOnCloseOnceEarned() {
        val (rec, ad) = rewarded(false)
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        // The reward is paid before onAdHidden when the SDK reports it earned.
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun closeWithoutEarnedRewardPaysOnlyWithShouldAlwaysRewardUser() {
        for (always in listOf(false, true)) {
            val (rec, ad) = rewarded(always)
            // The ad is closed before the SDK reports the reward earned.
            val sdkAd = ad.javaClass.getDeclaredField("rewardedAd").apply { isAccessible = true }.get(ad)
            // The SDK ad sits in the adapter's private rewardedAd field and its listener is
            // private too, so reflection fetches the listener the adapter registered; calling
            // onAdClosed on it simulates a close before any reward.
            val sdkListener = MobileFuseRewardedAd::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(sdkAd)
            (sdkListener as MobileFuseRewardedAd.Listener).onAdClosed()
            // Without an earned reward, onUserRewarded appears only when shouldAlwaysRewardUser is
            // true.
            assertEquals(always, "onUserRewarded" in rec.names)
            // onAdHidden comes last in both cases, so any reward is paid before hidden.
            assertEquals("onAdHidden", rec.names.last())
        }
    }

    private fun native(adm: String) = recorder<CloudXNativeAdAdapterListener>().let { rec ->
        rec to NativeFactory.create(CloudXNativeAdAdapterParams(activity, adm, extras(), emptyMap(), "1.0", rec.listener, testLogger))
            .also { it.load(CloudXAdapterLoadParams()); settle() }
    }

    @Test
    fun nativeServesAssetsCountsClicksAndExpires() {
        // The adm is a JSON bid whose fields become the native assets.
        val (rec, _) = native("""{"title":"Hi","body":"Body","cta":"Install","advertiser":"Acme"}""")
        val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
        assertEquals(listOf("Hi", "Body", "Install", "Acme"), listOf(ad.title, ad.body, ad.callToAction, ad.advertiser))
        val title = TextView(activity)
        val container = FrameLayout(activity).apply { addView(title) }
        activity.setContentView(container)
        // prepareForInteraction accepts the clickable title inside an attached container; after
        // settling, one impression is counted.
        assertTrue(ad.prepareForInteraction(listOf(title), container))
        settle()
        title.performClick()
        assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)

        // Idling the main looper for EXPIRY_MILLIS runs the expiry timer, which reports
        // onAdExpired and marks the ad expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MobileFuseNativeAd.EXPIRY_MILLIS))
        assertEquals("onAdExpired", rec.names.last())
        assertTrue(ad.isExpired)
    }

    @Test
    fun nativeWithoutAJsonBidFails() {
        val (blank, _) = native(" ")
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, code(blank)) // plain load, nothing to serve
        // Text that is not JSON fails with ADAPTER_INVALID_LOAD_STATE instead of no fill.
        val (notJson, _) = native("<html/>")
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE, code(notJson))
    }

    @Test
    fun sdkErrorsMapToHostCodes() {
        // toCloudXError takes a nullable AdError, and a null maps to ADAPTER_INTERNAL_ERROR.
        val expected = mapOf(
            AdError.AD_ALREADY_LOADED to CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE,
            AdError.AD_LOAD_ERROR to CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE,
            AdError.AD_ALREADY_RENDERED to CloudXErrorCode.ADAPTER_AD_NOT_READY,
            AdError.AD_RUNTIME_ERROR to CloudXErrorCode.ADAPTER_AD_NOT_READY,
            null to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
        )
        for ((error, code) in expected) assertEquals(code, error.toCloudXError().code)
        // The message is the [MobileFuse] prefix followed by the enum name.
        assertEquals("[MobileFuse] error=AD_LOAD_ERROR", AdError.AD_LOAD_ERROR.toCloudXError().message)
    }
}
