// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

public class InitializationConfiguration {
    final String gameId;
    final boolean testMode;
    final MediationInfo mediationInfo;

    private InitializationConfiguration(Builder b) {
        gameId = b.gameId;
        testMode = b.testMode;
        mediationInfo = b.mediationInfo;
    }

    public static class Builder {
        private final String gameId;
        private boolean testMode;
        private MediationInfo mediationInfo;

        public Builder(String gameId) { this.gameId = gameId; }

        public Builder withTestMode(boolean testMode) { this.testMode = testMode; return this; }

        public Builder withMediationInfo(MediationInfo info) { this.mediationInfo = info; return this; }

        public InitializationConfiguration build() { return new InitializationConfiguration(this); }
    }
}
