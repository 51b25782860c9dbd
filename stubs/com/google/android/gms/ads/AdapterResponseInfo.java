// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): one ad source's response.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceName;
    private final String adSourceInstanceName;

    public AdapterResponseInfo(String adSourceName, String adSourceInstanceName) {
        this.adSourceName = adSourceName;
        this.adSourceInstanceName = adSourceInstanceName;
    }

    public String getAdSourceName() { return adSourceName; }

    public String getAdSourceInstanceName() { return adSourceInstanceName; }
}
