// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the status passed on init.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {}
