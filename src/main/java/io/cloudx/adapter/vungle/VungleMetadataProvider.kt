package io.cloudx.adapter.vungle

// Vungle SDK and adapter version constants
const val VungleSdkVersion = "7.7.7"
/**
 * The adapter version is the Vungle SDK version plus one extra component.
 */
const val AdapterVersion = "7.7.7.0"
