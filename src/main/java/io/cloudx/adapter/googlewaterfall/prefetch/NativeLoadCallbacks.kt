package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Callback hooks the GMA native ad loader forwards into [NativeLoader]:
 * the loaded NativeAd, impression / click events, and load failures.
 */
interface NativeLoadCallbacks {
    fun onNativeLoaded(ad: NativeAd)
    fun onImpression()
    fun onClick()
    /**
     * code is the GMA LoadAdError code. responseInfo may be null.
     */
    fun onFailed(code: Int, responseInfo: ResponseInfo?)
}
