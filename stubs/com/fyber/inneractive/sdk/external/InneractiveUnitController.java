// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

/** Shows what a spot loaded; each kind takes or refuses the bid payload. */
public abstract class InneractiveUnitController {
    public static class AdDisplayError {
        private final String reason;

        public AdDisplayError(String reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "AdDisplayError(" + reason + ")";
        }
    }

    InneractiveAdSpot spot;

    /** Returns null when the payload can be shown, else the load error. */
    abstract InneractiveErrorCode accept(String adm);

    /** The creative id reported with the impression, made from the payload. */
    static String creativeIdOf(String adm) {
        return "cr-" + Integer.toHexString(adm.hashCode());
    }
}
