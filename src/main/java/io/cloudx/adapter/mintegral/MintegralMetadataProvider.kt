package io.cloudx.adapter.mintegral

// Mintegral Adapter Metadata
const val MintegralSdkVersion = "17.1.81"
const val AdapterVersion = "$MintegralSdkVersion.0"
