/*
 * Requests a fullscreen ad through the injected loadFn and turns the three-value result into
 * onLoaded or onFailed, passing itself as the loader. The lifecycle methods keep no state, and
 * destroy only logs.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import android.content.Context

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo

import io.cloudx.sdk.CloudXLogger

/**
 * Fullscreen loader (interstitial / rewarded / app-open): [load] is one-shot and
 * [pause]/[resume]/[detachForServe] are no-ops. Ties the [loadFn] callback to [T].
 */
internal class FullscreenLoader<T : Any>(
    private val context: Context,
    private val adUnitId: String,
    private val logger: CloudXLogger,
    private val loadFn: (Context, String, AdRequest, (T?, Int?, ResponseInfo?) -> Unit) -> Unit,
) : AdLoader<T> {
    override fun load(callbacks: AdLoadCallbacks<in T>) {
        val adRequest = AdRequest.Builder().setRequestAgent("cloudx").build()
        // No in-flight state is kept, so each call to load starts another independent request.
        loadFn(context, adUnitId, adRequest) { ad, code, responseInfo ->
            if (ad != null) callbacks.onLoaded(this, ad, responseInfo)
            else callbacks.onFailed(this, code ?: 0, responseInfo)
        }
    }

    override fun pause() {}
    override fun resume() {}
    override fun detachForServe() {}
    override fun destroy() { logger.d("[$adUnitId] FullscreenLoader destroy (no-op; reference dropped)") }
}
