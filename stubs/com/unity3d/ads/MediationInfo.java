// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public class MediationInfo {
    final String mediationName, mediationVersion, adapterVersion;

    public MediationInfo(String mediationName, String mediationVersion, String adapterVersion) {
        this.mediationName = mediationName;
        this.mediationVersion = mediationVersion;
        this.adapterVersion = adapterVersion;
    }

    @Override public String toString() { return mediationName + " " + mediationVersion + " adapter " + adapterVersion; }
}
