// Stand-in for the InMobi SDK (com.inmobi.compliance): the do-not-sell flag is kept here; ad services are not rebuilt.
package com.inmobi.compliance;

public final class InMobiPrivacyCompliance {
    public static Boolean doNotSell;

    private InMobiPrivacyCompliance() {}

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
        System.out.println("[inmobi sdk] do not sell " + value);
    }
}
