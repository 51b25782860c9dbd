// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.adsbase.adlisteners;

import com.magnite.sdk.adsbase.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
