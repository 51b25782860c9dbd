// Stand-in for the InMobi SDK (com.inmobi.ads): ad services are not rebuilt.
package com.inmobi.ads;

import java.nio.charset.StandardCharsets;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_ERROR, NETWORK_UNREACHABLE, NO_FILL, REQUEST_INVALID, REQUEST_TIMED_OUT, INTERNAL_ERROR,
        GDPR_COMPLIANCE_ENFORCED, GET_SIGNALS_CALLED_WHILE_LOADING, CALLED_FROM_WRONG_THREAD, SERVER_ERROR,
        AD_ACTIVE, EARLY_REFRESH_REQUEST, REPETITIVE_LOAD, INVALID_RESPONSE_IN_LOAD,
        LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING, LOW_MEMORY, MISSING_REQUIRED_DEPENDENCIES, REQUEST_PENDING,
        CONFIGURATION_ERROR, MONETIZATION_DISABLED, AD_NO_LONGER_AVAILABLE
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /** Why a load with this placement and bid payload fails, or null when it can load. */
    static InMobiAdRequestStatus check(long placementId, byte[] payload) {
        // This stub decides failure locally, only for a placement id at or below zero or a blank
        // payload; the InMobi SDK decides fill from its ad server's response.
        if (placementId <= 0) return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId);
        if (payload == null || new String(payload, StandardCharsets.UTF_8).trim().isEmpty()) {
            return new InMobiAdRequestStatus(StatusCode.NO_FILL, "No ad in the bid payload");
        }
        return null;
    }
}
