// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk.privacy): only the members the adapters call. Not the real SDK.
package com.mobilefuse.sdk.privacy;

public final class MobileFusePrivacyPreferences {
    private final String usPrivacyConsentString;

    private MobileFusePrivacyPreferences(String usPrivacyConsentString) {
        this.usPrivacyConsentString = usPrivacyConsentString;
    }

    public String getUsPrivacyConsentString() { return usPrivacyConsentString; }

    public static final class Builder {
        private String usPrivacyConsentString;

        public Builder setUsPrivacyConsentString(String value) {
            usPrivacyConsentString = value;
            return this;
        }

        public MobileFusePrivacyPreferences build() { return new MobileFusePrivacyPreferences(usPrivacyConsentString); }
    }
}
