// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api): only what the adapter calls; no ad service is rebuilt.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {
    final PAGBannerSize size;
    String adString;

    public PAGBannerRequest(PAGBannerSize size) { this.size = size; }

    public void setAdString(String adString) { this.adString = adString; }
}
