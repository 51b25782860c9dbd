// Stand-in for the TaurusX SDK (com.taurusx.tax): only what the adapter calls; no ad service is rebuilt.
package com.taurusx.tax.core;

public enum AdSize {
    Banner_320_50(320, 50),
    Banner_300_250(300, 250);

    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
