/*
 * Adapts the GMA native ad loader to the AdLoader interface. load builds a GMA loader through
 * buildFn, whose callbacks wrap each loaded NativeAd in a GwNativeAd, keep it as held, and report
 * it or a failure to the caller's AdLoadCallbacks. Impression and click events arrive later
 * through the same callback object and go to whatever hooks the held wrapper carries at that
 * moment. destroy releases the held ad, clears its owner link and drops the GMA loader; pause,
 * resume and detachForServe do nothing here.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.AdLoader as GmaAdLoader

import io.cloudx.sdk.CloudXLogger

/**
 * [AdLoader] for native placements.
 *
 * Each loaded [NativeAd] is wrapped in a [GwNativeAd] owned by this loader; GMA
 * impression / click events are forwarded to the wrapper's hooks.
 */
internal class NativeLoader(
    private val context: Context,
    private val adUnitId: String,
    private val logger: CloudXLogger,
    private val buildFn: (Context, String, NativeLoadCallbacks) -> GmaAdLoader =
        Companion::realBuild,
) : AdLoader<GwNativeAd> {

    /**
     * Last wrapper delivered by onNativeLoaded; impression, click and destroy act only on this
     * one.
     */
    private var held: GwNativeAd? = null
    private var gmaLoader: GmaAdLoader? = null

    override fun load(callbacks: AdLoadCallbacks<in GwNativeAd>) {
        // realBuild both builds the loader and starts the request, so each load call sends a
        // request right away.
        gmaLoader = buildFn(context, adUnitId, object : NativeLoadCallbacks {
            override fun onNativeLoaded(ad: NativeAd) {
                val wrapper = GwNativeAd(ad)
                wrapper.owner = this@NativeLoader
                held = wrapper
                callbacks.onLoaded(this@NativeLoader, wrapper, ad.responseInfo)
            }

            override fun onImpression() {
                // Hooks are read when the event fires, so hooks set after onLoaded still get
                // events; with no hook set, the event is dropped.
                held?.onImpression?.invoke()
            }

            override fun onClick() {
                held?.onClick?.invoke()
            }

            override fun onFailed(code: Int, responseInfo: ResponseInfo?) {
                callbacks.onFailed(this@NativeLoader, code, responseInfo)
            }
        })
    }

    override fun pause() {
        // No-op for native ads.
    }

    override fun resume() {
        // No-op — see pause().
    }

    override fun detachForServe() {
        // Nothing to detach: the wrapper's onImpression / onClick hooks are read
        // at event time.
    }

    override fun destroy() {
        // Clearing owner lets code holding the wrapper see that this loader no longer holds it.
        held?.owner = null
        held?.ad?.destroy()
        held = null
        gmaLoader = null
        logger.d("[$adUnitId] NativeLoader destroy (NativeAd destroyed)")
    }

    private companion object {
        fun realBuild(
            context: Context, adUnitId: String, cb: NativeLoadCallbacks,
        ): GmaAdLoader {
            val loader = GmaAdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->
                    cb.onNativeLoaded(nativeAd)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        cb.onFailed(loadAdError.code, loadAdError.responseInfo)
                    }

                    override fun onAdImpression() {
                        cb.onImpression()
                    }

                    override fun onAdClicked() {
                        cb.onClick()
                    }
                })
                .build()
            // Every request built here carries the "cloudx" request agent.
            loader.loadAd(AdRequest.Builder().setRequestAgent("cloudx").build())
            return loader
        }
    }
}
