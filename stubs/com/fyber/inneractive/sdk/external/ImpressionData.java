// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;

    public ImpressionData(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
