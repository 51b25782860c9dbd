package io.cloudx.adapter.mobilefuse

/**
 * A null choice leaves the US privacy string unset instead of sending a default.
 */
internal fun usPrivacyStringFor(manualDoNotSell: Boolean?) = when (manualDoNotSell) {
    true -> "1YY-"  // user has opted out of sale of their personal info
    false -> "1YN-" // user has NOT opted out of sale of their personal info
    null -> null    // US_PRIVACY not set
}
