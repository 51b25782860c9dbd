// Stand-in for the Verve HyBid SDK (net.pubnative.lite.sdk): only what the adapter calls; ad services are not rebuilt.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class HyBid {
    /** What the SDK was told; a test may read it. */
    public static String appToken;
    public static boolean testMode;
    private static UserDataManager userDataManager;

    private HyBid() {}

    public static String getHyBidVersion() { return "3.7.1"; }

    public static boolean isInitialized() { return appToken != null; }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
        log("test mode " + enabled);
    }

    /** Takes effect at once: a non-blank token initializes the SDK, a blank one leaves it uninitialized. */
    public static void initialize(String token, Application application) {
        log("initialize appToken=" + token);
        if (token != null && !token.trim().isEmpty()) {
            appToken = token;
            userDataManager = new UserDataManager();
        }
    }

    public static UserDataManager getUserDataManager() { return userDataManager; }

    /** The signal names the app token; there is none before initialization. */
    public static String getEncodedCustomRequestSignalData() {
        return appToken == null ? null : android.util.Base64.encodeToString(("hybid:" + appToken).getBytes(), android.util.Base64.NO_WRAP);
    }

    /** Back to the state before initialization (for tests). */
    public static void reset() {
        appToken = null;
        testMode = false;
        userDataManager = null;
    }

    /** Runs a callback on the main looper, as the SDK does. */
    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** The error a load of this markup gets, or null when it fills. */
    public static HyBidError loadError(String adm) {
        if (!isInitialized()) return new HyBidError(HyBidErrorCode.NOT_INITIALISED, "HyBid is not initialised");
        if (adm == null || adm.trim().isEmpty()) return new HyBidError(HyBidErrorCode.NO_FILL, "No fill");
        return null;
    }

    static void log(String message) { System.out.println("[verve sdk] " + message); }
}
