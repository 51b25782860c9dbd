// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.adsbase.adlisteners;

import com.magnite.sdk.adsbase.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
