// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api): only what the adapter calls; no ad service is rebuilt.
package com.bytedance.sdk.openadsdk.api.init;

public interface BiddingTokenCallback {
    void onBiddingTokenCollected(String biddingToken);
}
