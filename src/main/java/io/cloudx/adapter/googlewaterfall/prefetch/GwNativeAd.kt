package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Bundle returned by [NativeLoader]: the loaded GMA [NativeAd] plus hooks through
 * which the loader forwards GMA impression / click events.
 */
internal class GwNativeAd(val ad: NativeAd) {
    /** Hooks invoked by [NativeLoader] when GMA reports an impression / click. */
    var onImpression: (() -> Unit)? = null
    /**
     * Both hooks are null until a consumer sets them. An impression or click that arrives while a
     * hook is null is dropped, not replayed.
     */
    var onClick: (() -> Unit)? = null

    /** Loader currently holding this ad; cleared when the loader is destroyed. */
    var owner: NativeLoader? = null
}
