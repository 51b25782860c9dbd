// Stand-in for the Vungle SDK (com.vungle.ads): only what the adapters call; ad services are not rebuilt.
package com.vungle.ads;

public class VungleError {
    static final int INVALID_APP_ID = 2;
    static final int INVALID_PLACEMENT_ID = 201;
    static final int AD_NOT_PLAYABLE = 210;
    static final int NATIVE_ASSET_ERROR = 600;
    static final int NO_FILL = 10001;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "VungleError(" + code + ", " + errorMessage + ")";
    }
}
