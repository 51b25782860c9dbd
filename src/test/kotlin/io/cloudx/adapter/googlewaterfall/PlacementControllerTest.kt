/*
 * Tests PlacementController, the prefetch state machine for one placement, with a fake loader and
 * a clock the test controls. Each startLoad gets a new FakeLoader from the factory lambda, which
 * appends it to loaders, so loaders.last() is the current load. The clock lambda reads now, and
 * the Unconfined dispatcher runs work inline, so every state change can be seen right after the
 * call. States move from Idle to Loading to Cached and back to Idle on acquire. A cached fill is
 * refreshed near the end of its TTL or expired after it. Failures move to Backoff, or to
 * PermanentFail for one error code.
 */
package io.cloudx.adapter.googlewaterfall

import io.cloudx.adapter.googlewaterfall.prefetch.AdLoadCallbacks
import io.cloudx.adapter.googlewaterfall.prefetch.AdLoader
import io.cloudx.adapter.googlewaterfall.prefetch.FillState
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementConfig
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementController
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementFormat
import io.cloudx.adapter.googlewaterfall.prefetch.PlacementType
import io.cloudx.adapter.testLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlacementControllerTest {
    /**
     * Fake time in milliseconds, moved forward by the tests to reach the refresh and expiry
     * limits.
     */
    private var now = 0L
    private val loaders = mutableListOf<FakeLoader>()
    private val controller = PlacementController(
        PlacementConfig(PlacementType.AdMob, "unit-1", PlacementFormat.Native), testLogger,
        CoroutineScope(Dispatchers.Unconfined), { FakeLoader().also { loaders += it } }, { now },
    )

    /**
     * Stores the callbacks on load, and fill and fail call them synchronously. destroyed records
     * whether the controller released the loader.
     */
    private class FakeLoader : AdLoader<String> {
        lateinit var callbacks: AdLoadCallbacks<in String>
        var destroyed = false
        override fun load(callbacks: AdLoadCallbacks<in String>) { this.callbacks = callbacks }
        override fun pause() {}
        override fun resume() {}
        override fun detachForServe() {}
        override fun destroy() { destroyed = true }
        fun fill() = callbacks.onLoaded(this, "ad", null)
        fun fail(code: Int) = callbacks.onFailed(this, code, null)
    }

    @Test
    fun cachesServesByTypeRefreshesAndExpires() {
        controller.startLoad()
        assertTrue(controller.state is FillState.Loading)
        loaders[0].fill()
        assertTrue(controller.state is FillState.Cached)
        // A type that does not match returns null and keeps the fill cached. The matching type
        // returns the ad and moves the state to Idle.
        assertNull(controller.acquireIfType(Integer::class.java))
        assertEquals("ad", controller.acquireIfType(String::class.java))
        assertSame(FillState.Idle, controller.state)

        // In the last 10 minutes of its 1 h TTL a fill is released and reloaded.
        controller.startLoad()
        loaders[1].fill()
        // The fill happened at t = 0, and refresh starts at 60 − 10 = 50 min. At 50 min minus 1 ms
        // the fill stays cached. At exactly 50 min the old loader is destroyed and a new load
        // starts.
        now += 50 * 60_000L - 1
        controller.maybeStartRefresh()
        assertTrue(controller.state is FillState.Cached)
        now += 1
        controller.maybeStartRefresh()
        assertTrue(loaders[1].destroyed)
        assertTrue(controller.state is FillState.Loading)

        loaders[2].fill()
        // The third fill arrives at t = 50 min, so it expires at 110 min. One ms earlier
        // markFillExpired returns false. At exactly 110 min it returns true, destroys the loader
        // and goes back to Idle.
        now += 60 * 60_000L - 1
        assertFalse(controller.markFillExpired())
        now += 1
        assertTrue(controller.markFillExpired())
        assertTrue(loaders[2].destroyed)
        assertSame(FillState.Idle, controller.state)
    }

    @Test
    fun failuresBackOffUpToTheCapAndMissingAppIdIsPermanent() {
        // Returns the backoff delay in seconds, then marks the backoff as elapsed so the next
        // startLoad is allowed.
        fun failOnce(code: Int): Long {
            controller.startLoad()
            loaders.last().fail(code)
            return (controller.state as FillState.Backoff).lastDelay.inWholeSeconds.also { controller.markBackoffElapsed() }
        }
        // The delay doubles from 10 s: 10, 20, 40, 80, 160. The next value, 320, is capped at 300,
        // and so is the one after.
        assertEquals(listOf(10L, 20, 40, 80, 160, 300, 300), List(7) { failOnce(3) })
        // A fill resets the count.
        controller.startLoad()
        loaders.last().fill()
        controller.acquireIfType(String::class.java)
        // A successful fill followed by an acquire resets the failure count, so the delay starts
        // again at 10 s.
        assertEquals(10L, failOnce(3))

        controller.startLoad()
        loaders.last().fail(8)
        // Code 8 goes straight to PermanentFail instead of Backoff.
        assertTrue(controller.state is FillState.PermanentFail)
    }
}
