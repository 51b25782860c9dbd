// Stand-in for the InMobi SDK (com.inmobi.sdk): init, bid token and consent kept here; ad services are not rebuilt.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel { ERROR, DEBUG }

    /** The account id of the successful init; null before it. */
    public static String accountId;
    public static LogLevel logLevel;
    public static JSONObject gdprConsent;

    private InMobiSdk() {}

    public static boolean isSDKInitialized() {
        return accountId != null;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
        System.out.println("[inmobi sdk] log level " + level);
    }

    /** Fails through the listener for a blank account id; otherwise the SDK is initialized. */
    public static void init(Context context, String account, JSONObject consent, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null || account.trim().isEmpty()) {
                listener.onInitializationComplete(new Error("Account id is blank"));
                return;
            }
            if (consent != null) setPartnerGDPRConsent(consent);
            accountId = account;
            listener.onInitializationComplete(null);
        });
    }

    public static String getVersion() {
        return "11.1.1";
    }

    /** A token built from the account id of the init and the request's extras; null before init. */
    public static String getToken(Map<String, String> extras, String keywords) {
        if (accountId == null) return null;
        String source = accountId + "|" + new TreeMap<>(extras) + (keywords == null ? "" : "|" + keywords);
        return Base64.getEncoder().encodeToString(source.getBytes(StandardCharsets.UTF_8));
    }

    public static void setPartnerGDPRConsent(JSONObject consent) {
        gdprConsent = consent;
        System.out.println("[inmobi sdk] gdpr consent " + consent);
    }
}
