// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk;

public class HyBidError extends Exception {
    private final HyBidErrorCode errorCode;

    public HyBidError(HyBidErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public HyBidErrorCode getErrorCode() { return errorCode; }
}
