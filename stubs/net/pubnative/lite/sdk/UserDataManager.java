// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk;

/** Keeps the privacy strings it is given. */
public class UserDataManager {
    private String gdprConsent = "", usPrivacy = "";

    public String getIABGDPRConsentString() { return gdprConsent; }

    public void setIABGDPRConsentString(String value) {
        gdprConsent = value;
        HyBid.log("GDPR consent string " + value);
    }

    public String getIABUSPrivacyString() { return usPrivacy; }

    public void setIABUSPrivacyString(String value) {
        usPrivacy = value;
        HyBid.log("US privacy string " + value);
    }
}
