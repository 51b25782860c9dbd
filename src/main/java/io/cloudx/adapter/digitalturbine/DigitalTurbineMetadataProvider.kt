package io.cloudx.adapter.digitalturbine

internal const val DigitalTurbineSdkVersion: String = "8.4.5"  // Digital Turbine SDK version

internal const val AdapterVersion: String = "$DigitalTurbineSdkVersion.0"  // Adapter version (DT SDK version + 0)
