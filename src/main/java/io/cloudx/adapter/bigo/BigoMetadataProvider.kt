/*
 * Declares the Bigo SDK and adapter version strings.
 */
package io.cloudx.adapter.bigo

public const val BigoSdkVersion: String = "6.1.0"

/**
 * Appends a fourth part: 6.1.0 becomes 6.1.0.0.
 */
public const val AdapterVersion: String = "$BigoSdkVersion.0"
