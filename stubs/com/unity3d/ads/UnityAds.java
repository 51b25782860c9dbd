// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the adapter calls; ad services are not rebuilt.
package com.unity3d.ads;

import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public interface InitializationListener {
        void onComplete(UnityAdsError error);
    }

    public interface TokenListener {
        void onTokenReady(String token);
    }

    /** What the SDK was told; a test may read it. */
    public static String gameId;
    public static boolean testMode;
    public static Boolean userConsent, userOptOut;
    private static boolean initialized;

    private UnityAds() {}

    public static boolean isInitialized() { return initialized; }

    public static String getVersion() { return "4.17.0"; }

    /** A blank game id fails; any other succeeds, on the main looper. */
    public static void initialize(InitializationConfiguration config, InitializationListener listener) {
        log("initialize gameId=" + config.gameId + " testMode=" + config.testMode + " mediation=" + config.mediationInfo);
        post(() -> {
            if (isBlank(config.gameId)) {
                listener.onComplete(new UnityAdsError(52000, "Initialization failed: blank game id"));
                return;
            }
            gameId = config.gameId;
            testMode = config.testMode;
            initialized = true;
            listener.onComplete(null);
        });
    }

    /** The token names the game and the format; there is none before initialization. */
    public static void getToken(TokenConfiguration config, TokenListener listener) {
        post(() -> listener.onTokenReady(initialized ? "unity:" + gameId + ":" + config.format : null));
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
        log("user consent " + consent);
    }

    public static void setUserOptOut(boolean optOut) {
        userOptOut = optOut;
        log("user opt-out " + optOut);
    }

    /** Back to the state before any initialization (for tests). */
    public static void reset() {
        initialized = false;
        gameId = null;
        testMode = false;
        userConsent = null;
        userOptOut = null;
    }

    static UnityAdsError loadError(LoadConfiguration config) {
        if (!initialized) return new UnityAdsError(52101, "Unity Ads is not initialized");
        if (isBlank(config.placementId)) return new UnityAdsError(52102, "Invalid placement id");
        if (isBlank(config.adMarkup)) return new UnityAdsError(52100, "No fill for an empty ad markup");
        return null;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static void log(String message) { System.out.println("[unityads sdk] " + message); }

    private static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }
}
