/*
 * Tests the DigitalTurbine interstitial and rewarded adapters and the mapping from
 * InneractiveErrorCode to CloudX error codes. Server extras carry a spot id under a key the test
 * chooses, plus an is_muted flag. The interstitial and rewarded tests pass "placement_id" and
 * "spot_id", and both keys load. Load and show results are read from a recorder per listener type
 * after settle(). Errors from a show before load or a bad spot id come back inside the call
 * itself. The mapping is checked directly through toCloudXError, including on a null code, and
 * once through a real load of an empty bid.
 */
package io.cloudx.adapter.digitalturbine

import android.app.Activity
import android.os.Bundle
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullscreenFactoryTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val interstitial = recorder<CloudXInterstitialAdapterListener>()
    private val rewarded = recorder<CloudXRewardedAdapterListener>()
    private val reward = CloudXReward("coins", 5)

    /**
     * is_muted is always true here, which is what the mute assertion in the interstitial test
     * looks for.
     */
    private fun extras(spotKey: String, spotId: String) = Bundle().apply { putString(spotKey, spotId); putBoolean("is_muted", true) }

    private fun createInterstitial(extras: Bundle) =
        InterstitialFactory.create(CloudXInterstitialAdapterParams(activity, "unit", "<bid/>", extras, "1.0", interstitial.listener, testLogger))

    /**
     * Reads the code of the first argument recorded for onAdError, which these adapters report as
     * a CloudXError.
     */
    private fun errorCode(rec: io.cloudx.adapter.Recorder<*>) = (rec.args("onAdError")[0] as CloudXError).code

    @Test
    fun interstitialLoadsAndShows() {
        // muteVideo is a static on the SDK manager and keeps its value across tests. It is cleared
        // first so the later assertion proves this load set it from is_muted.
        InneractiveAdManager.muteVideo = null
        val ad = createInterstitial(extras("placement_id", "spot-1"))
        ad.load(CloudXAdapterLoadParams())
        settle()
        assertEquals(true, ad.isAdReady())
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onAdHidden"), interstitial.names)
        assertEquals(true, InneractiveAdManager.muteVideo)
    }

    @Test
    fun rewardedLoadsShowsAndRewardsOnce() {
        // Uses the spot_id key instead of placement_id, so this test covers the second key the
        // adapter accepts.
        val ad = RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "<bid/>", extras("spot_id", "spot-2"), "1.0", reward, rewarded.listener, testLogger))
        ad.load(CloudXAdapterLoadParams())
        settle()
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rewarded.names)
        assertEquals(reward, rewarded.args("onUserRewarded")[0])
    }

    @Test
    fun blankSpotIdAndShowBeforeLoadFail() {
        val ad = createInterstitial(extras("placement_id", ""))
        // No settle() comes before the assertion, so the not-ready error is reported synchronously
        // from show.
        ad.show(CloudXAdapterShowParams(activity))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, errorCode(interstitial))
        // Clears the recorded calls so the names check below sees only what the load produced.
        interstitial.calls.clear()
        // An empty spot id fails with ADAPTER_INVALID_SERVER_EXTRAS, and the ad never becomes
        // ready.
        ad.load(CloudXAdapterLoadParams())
        settle()
        assertFalse(ad.isAdReady())
        assertEquals(listOf("onAdError"), interstitial.names)
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, errorCode(interstitial))
    }

    @Test
    fun sdkErrorsMapToHostCodes() {
        // Some entries in this map are not one-to-one by name. IAB_TCF_PURPOSE_1_DISABLED is
        // treated as no fill, CANCELLED as not ready, and SERVER_INVALID_RESPONSE as a bad
        // request.
        val expected = mapOf(
            InneractiveErrorCode.IAB_TCF_PURPOSE_1_DISABLED to CloudXErrorCode.ADAPTER_NO_FILL,
            InneractiveErrorCode.SERVER_INTERNAL_ERROR to CloudXErrorCode.ADAPTER_SERVER_ERROR,
            InneractiveErrorCode.SERVER_INVALID_RESPONSE to CloudXErrorCode.ADAPTER_BAD_REQUEST,
            InneractiveErrorCode.UNSPECIFIED to CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
            InneractiveErrorCode.LOAD_TIMEOUT to CloudXErrorCode.ADAPTER_TIMEOUT,
            InneractiveErrorCode.CONNECTION_ERROR to CloudXErrorCode.ADAPTER_NO_CONNECTION,
            InneractiveErrorCode.CANCELLED to CloudXErrorCode.ADAPTER_AD_NOT_READY,
            InneractiveErrorCode.SDK_NOT_INITIALIZED to CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
            InneractiveErrorCode.SPOT_DISABLED to CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION,
        )
        // sdk.name is the assertion message, so a failure names the SDK code that mapped wrongly.
        expected.forEach { (sdk, host) -> assertEquals(sdk.name, host, sdk.toCloudXError().code) }
        val none: InneractiveErrorCode? = null
        // toCloudXError also works on a null code. It gives the same error as UNSPECIFIED, and the
        // whole CloudXError is compared, so the message format "[DigitalTurbine] code=<name>" is
        // fixed by this test.
        assertEquals(CloudXError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, "[DigitalTurbine] code=UNSPECIFIED"), none.toCloudXError())
        // Through a load: an empty bid is the SDK's no fill.
        val ad = RewardedFactory.create(CloudXRewardedAdapterParams(activity, "unit", "", extras("placement_id", "spot-1"), "1.0", reward, rewarded.listener, testLogger))
        ad.load(CloudXAdapterLoadParams())
        settle()
        // NO_FILL is missing from the table above, so the empty-bid load checks it. Both its host
        // code and its message are asserted.
        assertEquals(CloudXError(CloudXErrorCode.ADAPTER_NO_FILL, "[DigitalTurbine] code=NO_FILL"), rewarded.args("onAdError")[0])
    }
}
