/*
 * Meta SDK version, paired with an adapter version that adds one more component.
 */
package io.cloudx.adapter.meta

const val MetaSdkVersion = "6.22.0"
const val AdapterVersion = "6.22.0.0"
