// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;

    final String requestAgent;

    AdRequest(String requestAgent) { this.requestAgent = requestAgent; }

    public static class Builder {
        private String requestAgent;

        public Builder setRequestAgent(String agent) { requestAgent = agent; return this; }

        public AdRequest build() { return new AdRequest(requestAgent); }
    }
}
