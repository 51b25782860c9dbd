package io.cloudx.adapter.moloco

/**
 * Moloco adapter metadata.
 */
internal const val MolocoSdkVersion = "3.12.1"
/**
 * The adapter version repeats the SDK version with a fourth component added.
 */
internal const val AdapterVersion = "3.12.1.0"
