/*
 * Converts a CloudX ad format into the ad-type filter value used by Mintegral's bidding API, and
 * keeps a private key name for the bid token.
 */
package io.cloudx.adapter.mintegral

import com.mbridge.msdk.mbbid.out.BidConstants

import io.cloudx.sdk.CloudXAdFormat

private const val EXTRA_BID_TOKEN = "bid_token"

/**
 * The match uses the format's name string. APP_OPEN, for example, maps to the splash filter, and
 * any name that is not among the five listed falls back to the banner filter.
 */
internal fun CloudXAdFormat.toMintegralBidAdType(): String = when (name) {
    CloudXAdFormat.BANNER.name -> BidConstants.BID_FILTER_VALUE_AD_TYPE_BANNER
    CloudXAdFormat.INTERSTITIAL.name -> BidConstants.BID_FILTER_VALUE_AD_TYPE_INTERSTITIAL_VIDEO
    CloudXAdFormat.REWARDED.name -> BidConstants.BID_FILTER_VALUE_AD_TYPE_REWARD_VIDEO
    CloudXAdFormat.NATIVE.name -> BidConstants.BID_FILTER_VALUE_AD_TYPE_NATIVE
    CloudXAdFormat.APP_OPEN.name -> BidConstants.BID_FILTER_VALUE_AD_TYPE_SPLASH
    else -> BidConstants.BID_FILTER_VALUE_AD_TYPE_BANNER // default fallback
}
