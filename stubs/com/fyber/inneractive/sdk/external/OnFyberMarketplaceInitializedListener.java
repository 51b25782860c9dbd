// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus { SUCCESSFULLY, FAILED }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
