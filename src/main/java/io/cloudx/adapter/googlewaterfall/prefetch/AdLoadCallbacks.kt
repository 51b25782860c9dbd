package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.ResponseInfo

/**
 * Callback invoked by an [AdLoader] once its load attempt resolves. Exactly one of
 * [onLoaded] or [onFailed] fires per `load()` call.
 *
 * @param responseInfo GMA response metadata captured by the SDK during `load` (may be `null`).
 */
internal interface AdLoadCallbacks<T> {
    fun onLoaded(loader: AdLoader<*>, ad: T, responseInfo: ResponseInfo?)
    /**
     * code is the GMA LoadAdError code. responseInfo can still be non-null on failure, so fill
     * attribution stays readable.
     */
    fun onFailed(loader: AdLoader<*>, code: Int, responseInfo: ResponseInfo?)
}
