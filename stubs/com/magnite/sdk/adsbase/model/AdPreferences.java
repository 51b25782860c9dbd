// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.adsbase.model;

import com.magnite.sdk.adsbase.Ad;

public class AdPreferences {
    private String placementId;
    private Ad.AdType type;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public Ad.AdType getType() {
        return type;
    }

    public void setType(Ad.AdType type) {
        this.type = type;
    }
}
