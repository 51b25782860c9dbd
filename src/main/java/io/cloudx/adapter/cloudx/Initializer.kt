/*
 * Declares the adapter's version name as a compile-time string constant.
 */
package io.cloudx.adapter.cloudx

@Suppress("unused")
const val AdapterVersionName = "2.0.1"
