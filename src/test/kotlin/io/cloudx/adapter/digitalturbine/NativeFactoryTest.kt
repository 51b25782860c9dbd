/*
 * Tests the DigitalTurbine native adapter. The load helper creates the adapter with placement_id
 * "spot-1", loads the given bid and settles, so the callbacks are already recorded when it
 * returns. A JSON payload becomes a CloudXNativeAd whose assets are read from the JSON keys.
 * Registering clickable views and attaching the container leads to an impression, and a click on a
 * registered view reports onAdClicked. A payload that is not native JSON fails with no fill.
 */
package io.cloudx.adapter.digitalturbine

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeFactoryTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val rec = recorder<CloudXNativeAdAdapterListener>()

    /**
     * Returns the adapter itself after load and settle, and callers read the results from rec.
     */
    private fun load(adm: String) = NativeFactory.create(
        CloudXNativeAdAdapterParams(activity, adm, Bundle().apply { putString("placement_id", "spot-1") }, emptyMap(), "1.0", rec.listener, testLogger)
    ).apply { load(CloudXAdapterLoadParams()); settle() }

    @Test
    fun loadsAssetsAndReportsImpressionAndClick() {
        // JSON keys are renamed on the ad: "cta" becomes callToAction and "rating" becomes
        // starRating. The rating is kept as the number 4.5, and the icon string is parsed into a
        // Uri.
        load("""{"title":"Hi","body":"Try it","cta":"Install","advertiser":"Acme","icon":"file:///icon.png","rating":4.5}""")
        val ad = rec.args("onNativeAdLoaded")[0] as CloudXNativeAd
        assertEquals(listOf("Hi", "Try it", "Install", "Acme", 4.5), listOf(ad.title, ad.body, ad.callToAction, ad.advertiser, ad.starRating))
        assertEquals(Uri.parse("file:///icon.png"), ad.icon?.uri)
        val title = TextView(activity)
        val container = FrameLayout(activity).apply { addView(title) }
        // Only the title is registered as clickable. The call returns true once registration
        // succeeds, before the container is on screen.
        assertTrue(ad.prepareForInteraction(listOf(title), container))
        // The impression is reported only after the container is attached and the looper settles.
        // That is why the click comes after this step, in the order impression and then click.
        activity.setContentView(container)
        settle()
        title.performClick()
        settle()
        assertEquals(listOf("onNativeAdLoaded", "onAdImpression", "onAdClicked"), rec.names)
    }

    @Test
    fun payloadThatIsNotANativeAdFails() {
        // HTML that is not native JSON is reported as ADAPTER_NO_FILL, not as an internal error.
        load("<html>not native</html>")
        assertEquals(listOf("onAdError"), rec.names)
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, (rec.args("onAdError")[0] as CloudXError).code)
    }
}
