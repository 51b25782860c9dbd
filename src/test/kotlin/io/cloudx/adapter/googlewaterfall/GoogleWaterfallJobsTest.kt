/*
 * Tests the Google waterfall adapter. Init reads the app id from the manifest meta-data and a
 * parcelable list of placements from the extras. It starts a prefetch worker, kept in
 * WorkerHolder, which caches one fill per placement. Bid extras send the cached fills of a format
 * as JSON. The banner, app open and native factories serve the cached ad whose unit matches
 * ad_unit_id, and the worker then loads a new fill for that unit. A paid event counts as the
 * impression and records a realized price that later fills report. WorkerHolder and
 * RealizedPriceStoreHolder are static, so tearDown shuts the worker down and clears both after
 * every test.
 */
package io.cloudx.adapter.googlewaterfall

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.appopen.AppOpenAd
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementFormat
import io.cloudx.adapter.Recorder
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleWaterfallJobsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val load = CloudXAdapterLoadParams()

    private fun bundle(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
    /**
     * A placement is a string bundle with type, adUnitId and a format name. The formats used here
     * are "banner", "app_open" and "native".
     */
    private fun placement(id: String, format: String) = bundle("type" to "admob", "adUnitId" to id, "format" to format)

    /**
     * A null appId leaves the manifest meta-data untouched, which tests the missing APPLICATION_ID
     * case. The helper returns every init callback as a name and its arguments.
     */
    private fun init(appId: String? = "app-1"): List<Pair<String, List<Any?>>> {
        // Robolectric's mutable package info lets the test set the manifest meta-data at runtime.
        if (appId != null) shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = bundle("com.google.android.gms.ads.APPLICATION_ID" to appId)
        val extras = Bundle().apply {
            putParcelableArrayList("googleWaterfallPlacements", arrayListOf(
                placement("banner-1", "banner"), placement("appopen-1", "app_open"), placement("native-1", "native")))
        }
        val rec = recorder<CloudXAdapterInitListener>()
        Initializer.initialize(CloudXAdapterInitParams(activity, extras, false, "1.0", rec.listener, testLogger))
        settle()
        return rec.calls
    }

    /**
     * Returns the "fills" entry of the provided extras: a JSON string, or null when the format has
     * no fills.
     */
    private fun fills(format: CloudXAdFormat): Any? {
        val rec = recorder<CloudXAdapterBidExtrasListener>()
        BidRequestExtrasProvider.provideExtras(CloudXAdapterBidExtrasParams(activity, format, "", Bundle(), "1.0", rec.listener, testLogger))
        return (rec.args("onExtrasProvided")[0] as Map<*, *>)["fills"]
    }

    /**
     * The id is the server ad_unit_id and, unless given, also the bid adm, so a different adm
     * tests a mismatch. No settle() follows load, and serving is checked synchronously.
     */
    private fun banner(id: String, adm: String = id) = recorder<CloudXAdViewAdapterListener>().also {
        AdViewFactory.create(CloudXAdViewAdapterParams(activity, id, adm, bundle("ad_unit_id" to id), CloudXAdViewSize.standard, "1.0", it.listener, testLogger)).load(load)
    }

    private fun appOpen(rec: Recorder<CloudXAppOpenAdapterListener>) =
        AppOpenFactory.create(CloudXAppOpenAdapterParams(activity, "appopen-1", "appopen-1", bundle("ad_unit_id" to "appopen-1"), rec.listener, testLogger))

    @After
    fun tearDown() {
        // Without this the next test would find the previous worker still running.
        WorkerHolder.get()?.shutdown()
        WorkerHolder.set(null)
        RealizedPriceStoreHolder.set(null)
    }

    @Test
    fun initPrefetchesEveryPlacement() {
        assertEquals(listOf("onInitialized"), init().map { it.first })
        val worker = WorkerHolder.get()!!
        // Each format holds exactly one fill, and its adUnitId is the one configured for that
        // format.
        assertEquals(listOf("banner-1", "appopen-1", "native-1"),
            listOf(PlacementFormat.Banner, PlacementFormat.AppOpen, PlacementFormat.Native).map { worker.snapshotFills(it).single().adUnitId })
    }

    @Test
    fun initWithoutAppIdFails() {
        // single(): init reports only one failure callback, and no worker is stored.
        val (name, args) = init(appId = null).single()
        assertEquals("onInitializationFailed", name)
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION, (args[0] as CloudXError).code)
        assertNull(WorkerHolder.get())
    }

    @Test
    fun extrasSendTheCachedFillsOfTheFormat() {
        init()
        // Before any price is realized, a fill's JSON has only adUnitId. MREC has no placement, so
        // no fills entry is sent at all.
        assertEquals("""[{"adUnitId":"banner-1"}]""", fills(CloudXAdFormat.BANNER))
        assertNull(fills(CloudXAdFormat.MREC))
    }

    @Test
    fun metadataGivesTheVersions() {
        assertEquals("25.1.0.1" to "25.1.0", MetadataProvider.adapterVersion to MetadataProvider.networkSdkVersion)
    }

    @Test
    fun bannerServesThePrefetchedViewThenRefills() {
        init()
        val rec = banner("banner-1")
        // onAdLoaded hands over the served AdView itself, which is attached and then clicked.
        val view = rec.args("onAdLoaded")[0] as AdView
        activity.setContentView(view)
        settle()
        view.performClick()
        settle()
        assertEquals(listOf("onAdLoaded", "onAdImpression", "onAdClicked", "onAdExpanded", "onAdCollapsed"), rec.names)
        // Bundle.EMPTY, the same instance: this banner impression carries no revenue values.
        assertSame(Bundle.EMPTY, rec.args("onAdImpression")[0])
        // Serving took the cached fill, and after settle the worker already holds a new fill for
        // the same unit.
        assertEquals("banner-1", WorkerHolder.get()!!.snapshotFills(PlacementFormat.Banner).single().adUnitId)
    }

    @Test
    fun serveErrorsComeInOrder() {
        fun error(id: String, adm: String = id) = banner(id, adm).args("onAdError")[0] as CloudXError
        // Runs before init and shows the order of the checks. An empty id, and an adm that differs
        // from the server id, both fail as INVALID_SERVER_EXTRAS before the worker is checked.
        // Only the valid request reaches ADAPTER_NOT_INITIALIZED.
        val errors = mutableListOf(error(""), error("banner-1", "banner-2"), error("banner-1"))
        init()
        // After init, a unit that was not in the placements fails as INVALID_SERVER_EXTRAS ("not
        // provisioned").
        errors += error("banner-9")
        assertEquals(listOf("onAdLoaded"), banner("banner-1").names)
        // Asked again at once with no settle, so the refill has not finished, the same unit has no
        // cached fill and fails with ADAPTER_NO_FILL.
        errors += error("banner-1")
        val extras = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS
        assertEquals(listOf(extras, extras, CloudXErrorCode.ADAPTER_NOT_INITIALIZED, extras, CloudXErrorCode.ADAPTER_NO_FILL), errors.map { it.code })
        assertEquals(listOf("Google Ads ad_unit_id is null or empty", "Bid adm banner-2 does not match server ad_unit_id banner-1",
            "GooglePrefetchWorker not running", "ad_unit_id banner-9 not provisioned for prefetch", "No cached fill for banner-1"), errors.map { it.message })
    }

    @Test
    fun appOpenServesAndShows() {
        init()
        val rec = recorder<CloudXAppOpenAdapterListener>()
        val adapter = appOpen(rec)
        adapter.load(load)
        // Ready without settle, because the app open ad is served synchronously from the cache.
        assertTrue(adapter.isAdReady())
        adapter.show(CloudXAdapterShowParams(activity))
        settle()
        // The fallback impression comes 250 ms after the ad's own impression, here after the dismiss.
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdHidden", "onAdImpression"), rec.names)
        assertSame(Bundle.EMPTY, rec.args("onAdImpression")[0])
    }

    @Test
    fun paidEventIsTheImpressionAndItsPriceGoesIntoTheFills() {
        init()
        val rec = recorder<CloudXAppOpenAdapterListener>()
        // Cast to the concrete adapter so the test can give it an ad taken straight from the
        // worker with setAdForTest.
        val adapter = appOpen(rec) as GoogleWaterfallAppOpenAdapter
        // acquireForLoad takes the cached ad for the unit, typed by class, out of the worker.
        val ad = WorkerHolder.get()!!.acquireForLoad("appopen-1", AppOpenAd::class.java)!!
        adapter.setAdForTest(ad)
        adapter.show(CloudXAdapterShowParams(activity))
        ad.onPaidEventListener!!.onPaidEvent(AdValue(1500, "USD", 1))
        settle()
        // The paid event fires before settle(), so onAdImpression comes ahead of displayed and
        // hidden. Only one impression is recorded, so no fallback impression follows the paid one.
        assertEquals(listOf("onAdImpression", "onAdDisplayed", "onAdHidden"), rec.names)
        assertEquals(1500L, (rec.args("onAdImpression")[0] as Bundle).getLong("valueMicros"))
        // Realized eCPM = micros / 1000 (micros / 1,000,000 × 1,000 impressions). Here 1500 / 1000
        // = 1.5, which is added to the app open fill's JSON.
        assertEquals("""[{"adUnitId":"appopen-1","lastRealizedEcpm":1.5}]""", fills(CloudXAdFormat.APP_OPEN))
    }

    @Test
    fun nativeServesWithClicksFromItsViews() {
        init()
        val rec = recorder<CloudXNativeAdAdapterListener>()
        NativeFactory.create(CloudXNativeAdAdapterParams(activity, "native-1", bundle("ad_unit_id" to "native-1"), emptyMap(), "1.0", rec.listener, testLogger)).load(load)
        val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
        assertEquals("native-1", ad.title)
        val title = TextView(activity)
        // The container is a CloudXNativeAdView whose titleView is also inside its mainView. It is
        // attached before prepareForInteraction is called.
        val container = CloudXNativeAdView(activity).apply { titleView = title; mainView = FrameLayout(activity).apply { addView(title) }; addView(mainView) }
        activity.setContentView(container)
        assertTrue(ad.prepareForInteraction(listOf(title), container))
        settle()
        title.performClick()
        settle()
        assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
    }

    @Test
    fun interstitialAndRewardedAreRejected() {
        val i = recorder<CloudXInterstitialAdapterListener>()
        val r = recorder<CloudXRewardedAdapterListener>()
        val ads = listOf(
            InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "u", "u", Bundle(), "1.0", i.listener, testLogger)),
            RewardedFactory.create(CloudXRewardedAdapterParams(activity, "u", "u", Bundle(), "1.0", CloudXReward(), r.listener, testLogger)))
        // Load fails synchronously for both formats, and neither becomes ready.
        ads.forEach { it.load(load); assertFalse(it.isAdReady()) }
        // The waterfall adapter serves only banner, app open and native. Interstitial and rewarded
        // are both rejected as INVALID_CONFIGURATION.
        assertEquals(listOf(CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION, CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION),
            listOf(i, r).map { (it.args("onAdError")[0] as CloudXError).code })
    }
}
