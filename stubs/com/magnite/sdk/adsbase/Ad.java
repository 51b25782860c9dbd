// Stand-in for the Magnite SDK: only what the adapters call; no ad service is rebuilt.
package com.magnite.sdk.adsbase;

/** What a load or show reports about one ad. */
public class Ad {
    public enum AdType { INTERSTITIAL, REWARDED_VIDEO }

    String errorMessage;
    String state = "UNLOADED";
    AdType type;
    boolean ready;
    boolean tiedToAdm;
    String notDisplayedReason;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getState() {
        return state;
    }

    public AdType getType() {
        return type;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isTiedToAdm() {
        return tiedToAdm;
    }

    public String getNotDisplayedReason() {
        return notDisplayedReason;
    }
}
