/*
 * Tests the Moloco ad adapters through load, attach, show and destroy, comparing the ordered
 * callbacks a recorder captures. Unlike the MobileFuse ad tests, every test first initializes the
 * SDK with an app key, so each adapter is created against an initialized SDK. The reward test
 * reaches the adapter's private show listener by reflection and fires a hide with no earned
 * reward. The native test checks that impression timing depends on whether the ad sits in an ad
 * view. The remaining tests check how SDK errors map to host error codes.
 */
package io.cloudx.adapter.moloco

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdError.AdCreateError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reward = CloudXReward("coins", 5)

    @Before
    fun initSdk() {
        // Only the app key is supplied; the init result is not checked, only that init has settled
        // before each test.
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("appKey", "key-1") }, false, "1.0",
            recorder<CloudXAdapterInitListener>().listener, testLogger))
        settle()
    }

    /**
     * An empty placementId drives the invalid-extras path; alwaysReward sets
     * shouldAlwaysRewardUser.
     */
    private fun extras(placementId: String = "pl-1", alwaysReward: Boolean = false) = Bundle().apply {
        putString("placement_id", placementId)
        putBoolean("shouldAlwaysRewardUser", alwaysReward)
    }

    private fun code(rec: Recorder<*>) = (rec.args("onAdError")[0] as CloudXError).code

    @Test
    fun bannerAndMrecShowOnAttachAndReportClicks() {
        for (size in listOf(CloudXAdViewSize.standard, CloudXAdViewSize.MREC)) {
            val rec = recorder<CloudXAdViewAdapterListener>()
            val ad = AdViewFactory.create(CloudXAdViewAdapterParams(activity, "unit", "<bid/>", extras(), size, "1.0", rec.listener, testLogger))
            ad.load(CloudXAdapterLoadParams())
            settle()
            val view = rec.args("onAdLoaded")[0] as View
            // Attaching the view produces displayed and impression; one click gives one
            // onAdClicked.
            activity.setContentView(view)
            settle()
            view.performClick()
            assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdClicked"), rec.names)
            // Destroying each ad keeps it from reacting during the next size's pass.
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
        // Clearing makes the later sequence start at onAdLoaded.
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
        // No settle runs before this check, so a blank placement fails during load itself.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, code(blank))
    }

    private fun rewarded(alwaysReward: Boolean) = recorder<CloudXRewardedAdapterListener>().let { rec ->
        rec to RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "<bid/>", extras(alwaysReward = alwaysReward), "1.0", reward, rec.listener, testLogger))
            .also { it.load(CloudXAdapterLoadParams()); settle() }
    }

    @Test
    fun rewardedPaysOnHideOnceEarned() {
        val (rec, ad) = rewarded(false)
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        // When the SDK reports the reward earned, the reward is paid before onAdHidden.
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun hideWithoutEarnedRewardPaysOnlyWithShouldAlwaysRewardUser() {
        for (always in listOf(false, true)) {
            val (rec, ad) = rewarded(always)
            // The ad is hidden before the SDK reports the reward earned.
            val sdkListener = ad.javaClass.getDeclaredField("showListener").apply { isAccessible = true }.get(ad)
            (sdkListener as RewardedInterstitialAdShowListener).onAdHidden(MolocoAd("pl-1"))
            // The hide is sent straight to the adapter's private showListener, so without an
            // earned reward onUserRewarded appears only when shouldAlwaysRewardUser is true, and
            // onAdHidden stays last.
            assertEquals(always, "onUserRewarded" in rec.names)
            assertEquals("onAdHidden", rec.names.last())
        }
    }

    @Test
    fun nativeCountsItsImpressionInPrepareOrOnceAttachedInAnAdView() {
        for (inAdView in listOf(false, true)) {
            val rec = recorder<CloudXNativeAdAdapterListener>()
            // The rating arrives as the string 4.5 and is read as starRating 4.5. The
            // cloudx_is_native_in_ad_view entry in the local extras picks the impression path.
            val adapter = NativeFactory.create(CloudXNativeAdAdapterParams(activity, """{"title":"Hi","cta":"Install","rating":"4.5"}""", extras(),
                mapOf("cloudx_is_native_in_ad_view" to inAdView), "1.0", rec.listener, testLogger))
            adapter.load(CloudXAdapterLoadParams())
            settle()
            val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
            assertEquals(Triple("Hi", "Install", 4.5), Triple(ad.title, ad.callToAction, ad.starRating))
            val title = TextView(activity)
            val container = FrameLayout(activity).apply { addView(title) }
            assertTrue(ad.prepareForInteraction(listOf(title), container))
            settle()
            // Outside an ad view, prepareForInteraction counts the impression; inside one, it
            // waits for onAttachedToAdViewContainer.
            assertEquals(!inAdView, "onAdImpression" in rec.names)
            adapter.onAttachedToAdViewContainer()
            title.performClick()
            settle()
            // The final list is the same in both cases, so attaching after an impression from
            // prepare does not count a second one.
            assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
            // Destroying each adapter keeps the first pass's ad from reacting during the second.
            adapter.destroy()
        }
    }

    @Test
    fun sdkErrorsMapToHostCodes() {
        // Ad-creation errors map on their own: failed SDK init is internal, while the other two
        // mean not initialized.
        val createErrors = mapOf(
            AdCreateError.SDK_INIT_FAILED to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
            AdCreateError.UNABLE_TO_CREATE_AD to CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
            AdCreateError.SDK_INIT_WAS_NOT_COMPLETED to CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
        )
        for ((error, code) in createErrors) assertEquals(code, error.toCloudXError().code)
        val notLoaded = MolocoAdError(MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED, "not loaded")
        // The same not-loaded error is ADAPTER_AD_NOT_READY when isAdPresentError is set, and
        // ADAPTER_INVALID_LOAD_STATE otherwise.
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, notLoaded.toCloudXError(isAdPresentError = true).code)
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE, notLoaded.toCloudXError().code)
        // A failed load becomes no fill even with an empty message.
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, MolocoAdError(MolocoAdError.ErrorType.AD_LOAD_FAILED, "").toCloudXError().code)
    }

    @Test
    fun nativeWithoutAJsonBidFails() {
        // A blank adm gives no fill, and non-JSON text gives an invalid load state.
        for ((adm, expected) in listOf(" " to CloudXErrorCode.ADAPTER_NO_FILL, "<html/>" to CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE)) {
            val rec = recorder<CloudXNativeAdAdapterListener>()
            NativeFactory.create(CloudXNativeAdAdapterParams(activity, adm, extras(), emptyMap(), "1.0", rec.listener, testLogger))
                .load(CloudXAdapterLoadParams())
            settle()
            assertEquals(expected, code(rec))
        }
    }
}
