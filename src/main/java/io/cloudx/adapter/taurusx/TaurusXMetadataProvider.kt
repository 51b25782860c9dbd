package io.cloudx.adapter.taurusx

const val TaurusXSdkVersion: String = "1.18.7"

const val AdapterVersion: String = "$TaurusXSdkVersion.0"
