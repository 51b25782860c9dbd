package io.cloudx.adapter.pangle

/**
 * Pangle SDK version.
 */
const val PangleSdkVersion: String = "7.7.0.2"

/**
 * Pangle Adapter version.
 *
 * This is the current version of the CloudX Pangle adapter.
 */
const val AdapterVersion: String = "$PangleSdkVersion.0"
