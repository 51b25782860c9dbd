/*
 * Tests the InMobi native adapter under Robolectric. Each test builds ad markup whose icon URL
 * points at a loopback HTTP server started in setUp. It loads that markup through NativeFactory
 * and waits until the recorder holds onNativeAdLoaded. The server is created before each test and
 * stopped after it, so load() reads the bound port each time. One test checks the text assets, the
 * decoded icon and the loaded, impression, click order; the other checks that an icon answered
 * with 404 still yields a loaded ad whose icon is null.
 */
package io.cloudx.adapter.inmobi

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.inmobi.sdk.InMobiSdk
import com.sun.net.httpserver.HttpServer
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.settleUntil
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class NativeFactoryTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Keeps every listener call by name and arguments; load() reads the delivered ad back from it,
     * and the first test asserts the whole call order.
     */
    private val rec = recorder<CloudXNativeAdAdapterListener>()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // The account ID is set directly rather than through Initializer, so every load here runs
        // with an account already present.
        InMobiSdk.accountId = "acc-1"
        // A real 4x4 PNG is encoded so the served bytes decode into a bitmap, which is what gives
        // the first test a non-null icon drawable.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Icons are served on the loopback interface only; any other path answers 404.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Content length is sent as the exact byte count before the body is written; use
            // closes the body stream, which ends the exchange.
            createContext("/icon.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
            // Port 0 in the bind address lets the system pick a free port, which load() reads back
            // from server.address.
            start()
        }
    }

    /**
     * stop(0) does not wait for open exchanges, so each test's server is closed before the next
     * test binds a new one.
     */
    @After
    fun tearDown() = server.stop(0)

    private fun load(iconPath: String): CloudXNativeAd {
        // image_task_timeout_seconds goes in as an Int next to the String placement ID.
        val extras = Bundle().apply { putString("placement_id", "123"); putInt("image_task_timeout_seconds", 2) }
        val adm = """{"title":"Hi","body":"Body","cta":"Go","advertiser":"Acme","rating":4.5,""" +
            """"icon":"http://localhost:${server.address.port}$iconPath"}"""
        NativeFactory.create(CloudXNativeAdAdapterParams(activity, adm, extras, emptyMap(), "1.0", rec.listener, testLogger))
            .load(CloudXAdapterLoadParams())
        // The icon is fetched on a worker thread: wait (bounded) for the delivery on the main looper.
        settleUntil { "onNativeAdLoaded" in rec.names }
        return rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
    }

    @Test
    fun loadsAssetsWithIconAndReportsImpressionAndClick() {
        val ad = load("/icon.png")
        // starRating 4.5 sits in the same list as the strings, so all five assets are compared in
        // one assertion.
        assertEquals(listOf("Hi", "Body", "Go", "Acme", 4.5), listOf(ad.title, ad.body, ad.callToAction, ad.advertiser, ad.starRating))
        assertNotNull(ad.icon?.drawable)
        // Only title and icon views are registered; prepareForInteraction gets an empty list, yet
        // a click on the title must still be reported.
        val container = CloudXNativeAdView(activity).apply {
            titleView = TextView(activity).also { addView(it) }
            iconView = ImageView(activity).also { addView(it) }
        }
        activity.setContentView(container)
        assertTrue(ad.prepareForInteraction(emptyList(), container))
        settle()
        container.titleView!!.performClick()
        settle()
        assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
    }

    @Test
    fun iconThatFailsToLoadLeavesTheAdWithoutIcon() {
        // No context serves this path, so the fetch gets 404; the ad still loads with its text and
        // a null icon.
        val ad = load("/missing.png")
        assertEquals("Hi", ad.title)
        assertNull(ad.icon)
    }
}
