/*
 * Version strings for the Vungle SDK and this adapter.
 */
package io.cloudx.adapter.vungle

const val VungleSdkVersion = "7.7.1"
const val AdapterVersion = "3.2.0"
