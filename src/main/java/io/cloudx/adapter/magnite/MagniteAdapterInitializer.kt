package io.cloudx.adapter.magnite

// Magnite SDK version
const val MagniteAdsVersion = "1.0.0"

// Magnite adapter version
const val AdapterVersionName = "1.0.0.1"
