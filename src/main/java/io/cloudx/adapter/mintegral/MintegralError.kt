/*
 * Gathers Mintegral error texts as string constants in a private object, so only code in this file
 * can refer to them. The constants cover initialization, no-fill, network, timeout, bad-request
 * and unit or app identifier failures.
 */
package io.cloudx.adapter.mintegral

/**
 * The five NO_FILL constants are distinct texts that all carry the same no-fill meaning, so a
 * match against any of them belongs to one category.
 */
private object MintegralError {
    const val NOT_INITIALIZED = "init error"
    const val NO_FILL_1 = "no ads available can show"
    const val NO_FILL_2 = "no ads available"
    const val NO_FILL_3 = "no server ads available"
    const val NO_FILL_4 = "no ads source"
    const val NO_FILL_5 = "load no ad"
    const val NETWORK_ERROR = "network exception"
    const val BAD_REQUEST = "request parameter is null"
    const val TIMEOUT = "load timeout"
    /**
     * UNIT_ID_EMPTY is the plain-text form, while EXCEPTION_UNIT_ID_EMPTY below is the upper-case
     * code form of a similar condition.
     */
    const val UNIT_ID_EMPTY = "UnitId is null"
    const val NETWORK_IO_ERROR = "Network error,I/O exception"
    const val EXCEPTION_RETURN_EMPTY = "EXCEPTION_RETURN_EMPTY"
    const val EXCEPTION_TIMEOUT = "EXCEPTION_TIMEOUT"
    const val EXCEPTION_IV_RECALLNET_INVALIDATE = "EXCEPTION_IV_RECALLNET_INVALIDATE"
    const val EXCEPTION_SIGN_ERROR = "EXCEPTION_SIGN_ERROR"
    const val EXCEPTION_UNIT_NOT_FOUND = "EXCEPTION_UNIT_NOT_FOUND"
    const val EXCEPTION_UNIT_ID_EMPTY = "EXCEPTION_UNIT_ID_EMPTY"
    const val EXCEPTION_UNIT_NOT_FOUND_IN_APP = "EXCEPTION_UNIT_NOT_FOUND_IN_APP"
    const val EXCEPTION_UNIT_ADTYPE_ERROR = "EXCEPTION_UNIT_ADTYPE_ERROR"
    const val EXCEPTION_APP_ID_EMPTY = "EXCEPTION_APP_ID_EMPTY"
    const val EXCEPTION_APP_NOT_FOUND = "EXCEPTION_APP_NOT_FOUND"
}
