/*
 * Runs the CloudX rewarded adapter under Robolectric, building each adapter through
 * RewardedFactory with one activity, a fixed reward and a recording listener. Each test calls load
 * and then show, and runs settle() after each step before it asserts anything. It then compares
 * the callback names the recorder saw, in order. A static HTML bid goes through the whole
 * lifecycle and hands back the reward from the params. A blank bid ends in one error.
 */
package io.cloudx.adapter.cloudx

import android.app.Activity
import android.os.Bundle
import io.cloudx.adapter.recorder
import io.cloudx.adapter.settle
import io.cloudx.adapter.testLogger
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedFactoryTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val rec = recorder<CloudXRewardedAdapterListener>()
    private val reward = CloudXReward("coins", 5)

    /**
     * Only the bid markup changes between tests. The unit id, extras, version, reward and listener
     * are fixed, so any difference in outcome comes from the payload alone.
     */
    private fun create(adm: String) = RewardedFactory.create(
        CloudXRewardedAdapterParams(activity, "unit", adm, Bundle(), "1.0", reward, rec.listener, testLogger)
    )

    @Test
    fun loadsShowsAndRewards() {
        val ad = create("<html>static bid</html>")
        ad.load(CloudXAdapterLoadParams())
        settle()
        assertEquals(true, ad.isAdReady())
        ad.show(CloudXAdapterShowParams(activity))
        settle()
        assertFalse(ad.isAdReady())
        // The reward is reported after the impression and before the ad is hidden. isAdReady
        // turning false after show means a shown ad cannot be shown again.
        assertEquals(listOf("onAdLoaded", "onAdDisplayed", "onAdImpression", "onUserRewarded", "onAdHidden"), rec.names)
        assertEquals(reward, rec.args("onUserRewarded")[0])
    }

    @Test
    fun blankAdmFailsTheLoad() {
        // A single space counts as blank. The load fails with ADAPTER_INTERNAL_ERROR and is never
        // preceded by onAdLoaded.
        val ad = create(" ")
        ad.load(CloudXAdapterLoadParams())
        settle()
        assertFalse(ad.isAdReady())
        assertEquals(listOf("onAdError"), rec.names)
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, (rec.args("onAdError")[0] as CloudXError).code)
    }
}
