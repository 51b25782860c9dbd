// Stand-in for the Digital Turbine (Fyber Marketplace) SDK: only what the adapters call; no ad service is rebuilt.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener videoListener;

    public void setEventsListener(VideoContentListener videoListener) {
        this.videoListener = videoListener;
    }
}
