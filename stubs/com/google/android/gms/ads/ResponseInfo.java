// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): what a response reports.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.List;

/**
 * Unlike the Google class, this one lacks getResponseId and getMediationAdapterClassName.
 */
public class ResponseInfo {
    private final List<AdapterResponseInfo> adapterResponses;
    private final AdapterResponseInfo loadedAdapterResponseInfo;
    private final Bundle responseExtras;

    public ResponseInfo(List<AdapterResponseInfo> adapterResponses, AdapterResponseInfo loaded, Bundle responseExtras) {
        this.adapterResponses = adapterResponses;
        this.loadedAdapterResponseInfo = loaded;
        this.responseExtras = responseExtras;
    }

    public List<AdapterResponseInfo> getAdapterResponses() { return adapterResponses; }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }

    public Bundle getResponseExtras() { return responseExtras; }
}
