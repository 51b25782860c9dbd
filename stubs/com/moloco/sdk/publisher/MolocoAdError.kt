// Stand-in for the Moloco SDK (com.moloco.sdk.publisher): only the members the adapters call. Not the real SDK.
package com.moloco.sdk.publisher

class MolocoAdError(val errorType: ErrorType, val description: String) {
    enum class ErrorType(val errorCode: Int, val description: String) {
        SDK_INIT_ERROR(1, "SDK init failed"),
        AD_LOAD_FAILED_SDK_NOT_INIT(2, "Ad load failed: SDK not initialized"),
        SDK_PERSISTENT_HTTP_REQUEST_FAILED_TO_INIT(3, "Persistent HTTP request failed to initialize"),
        SDK_INVALID_CONFIGURATION(4, "Invalid SDK configuration"),
        AD_LOAD_FAILED(5, "Ad load failed"),
        AD_LOAD_TIMEOUT_ERROR(6, "Ad load timed out"),
        AD_LOAD_LIMIT_REACHED(7, "Ad load limit reached"),
        AD_SHOW_ERROR(8, "Ad show failed"),
        AD_SHOW_ERROR_ALREADY_DISPLAYING(9, "An ad is already displaying"),
        AD_SHOW_ERROR_NOT_LOADED(10, "Ad is not loaded"),
        AD_BID_PARSE_ERROR(11, "Bid response could not be parsed"),
        AD_LOAD_WEBVIEW_FAILED(12, "WebView failed to load the ad"),
        AD_SIGNAL_COLLECTION_FAILED(13, "Signal collection failed: SDK not initialized"),
    }

    enum class AdCreateError(val errorCode: Int, val description: String) {
        SDK_INIT_FAILED(101, "SDK initialization failed"),
        UNABLE_TO_CREATE_AD(102, "Unable to create the ad"),
        SDK_INIT_WAS_NOT_COMPLETED(103, "SDK initialization was not completed"),
    }
}

/** The ad a callback is about. */
class MolocoAd(val placementId: String)

/** An ad that loads from a bid response. */
interface AdLoad {
    fun load(bidResponse: String, listener: Listener?)

    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)
        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}

/** Loads [bidResponse] for [placementId]: blank is no fill, a response [parse] rejects is a parse error. */
internal fun loadBid(placementId: String, bidResponse: String, listener: AdLoad.Listener?, parse: (String) -> Boolean = { true }, loaded: () -> Unit) = post {
    when {
        bidResponse.isBlank() -> listener?.onAdLoadFailed(MolocoAdError(MolocoAdError.ErrorType.AD_LOAD_FAILED, "No fill for a blank bid response"))
        !parse(bidResponse) -> listener?.onAdLoadFailed(MolocoAdError(MolocoAdError.ErrorType.AD_BID_PARSE_ERROR, "Bid response is not a JSON object"))
        else -> { loaded(); listener?.onAdLoadSuccess(MolocoAd(placementId)) }
    }
}
