// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

public interface InneractiveNativeAdEventsListener {
    void onAdImpression(InneractiveAdSpot spot, ImpressionData impressionData);

    void onAdClicked(InneractiveAdSpot spot);
}
