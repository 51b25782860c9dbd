package io.cloudx.adapter.inmobi

/**
 * InMobi SDK version this adapter targets.
 */
const val InMobiSdkVersion = "11.1.1"

/**
 * Version of this InMobi adapter.
 */
const val AdapterVersion = "3.2.0"
