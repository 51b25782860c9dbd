// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.api;

public class TaurusXAdError {
    /** Codes used here: 1 bad request, 3 no fill. */
    static final int BAD_REQUEST = 1;
    static final int NO_FILL = 3;

    private final int code;
    private final String message;

    TaurusXAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error a load from a bid gets, or null when the placement id and payload are set. */
    static TaurusXAdError checkLoad(String adUnitId, String bid) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) return new TaurusXAdError(BAD_REQUEST, "ad unit id is blank");
        if (bid == null || bid.trim().isEmpty()) return new TaurusXAdError(NO_FILL, "no ad for a blank bid payload");
        return null;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
