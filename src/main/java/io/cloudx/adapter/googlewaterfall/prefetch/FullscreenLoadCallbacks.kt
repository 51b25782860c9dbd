/*
 * Adapts the Google Mobile Ads load callbacks for interstitial, rewarded and app-open ads to one
 * three-argument Kotlin function shape, so a loader can handle all three formats alike. On success
 * the ad and its response info are passed with a null error code. On failure the ad is null, and
 * the error code and response info come from the LoadAdError.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** Bridge GMA static load APIs (Java callback) to Kotlin lambdas used by [FullscreenLoader]. */

internal fun interstitialLoadCallback(
    done: (InterstitialAd?, Int?, ResponseInfo?) -> Unit,
) = object : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) = done(ad, null, ad.responseInfo)
    // The error code is passed into an Int? slot, so a failure report always carries a non-null
    // code here.
    override fun onAdFailedToLoad(error: LoadAdError) =
        done(null, error.code, error.responseInfo)
}

internal fun rewardedLoadCallback(
    done: (RewardedAd?, Int?, ResponseInfo?) -> Unit,
) = object : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) = done(ad, null, ad.responseInfo)
    override fun onAdFailedToLoad(error: LoadAdError) =
        done(null, error.code, error.responseInfo)
}

internal fun appOpenLoadCallback(
    done: (AppOpenAd?, Int?, ResponseInfo?) -> Unit,
) = object : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) = done(ad, null, ad.responseInfo)
    override fun onAdFailedToLoad(error: LoadAdError) =
        done(null, error.code, error.responseInfo)
}
