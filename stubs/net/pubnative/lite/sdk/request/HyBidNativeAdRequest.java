// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk.request;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.HyBidError;
import net.pubnative.lite.sdk.HyBidErrorCode;
import net.pubnative.lite.sdk.models.NativeAd;
import org.json.JSONObject;

/** Loads a native ad from a JSON bid payload; a payload that is not a JSON object fails. */
public class HyBidNativeAdRequest {
    public interface RequestListener {
        void onRequestSuccess(NativeAd ad);
        void onRequestFail(Throwable error);
    }

    public void setMediation(boolean mediation) {}

    public void setMediationVendor(String vendor) {}

    public void setPreLoadMediaAssets(boolean preload) {}

    public void prepareAd(String adm, RequestListener listener) {
        HyBid.post(() -> {
            HyBidError error = HyBid.loadError(adm);
            if (error != null) {
                listener.onRequestFail(error);
                return;
            }
            try {
                listener.onRequestSuccess(new NativeAd(new JSONObject(adm)));
            } catch (org.json.JSONException e) {
                listener.onRequestFail(new HyBidError(HyBidErrorCode.PARSER_ERROR, "The bid payload is not a native ad"));
            }
        });
    }
}
