// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): init, bidder token and consent.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import sg.bigo.ads.api.AdConfig;

public final class BigoAdSdk {
    public interface InitListener {
        void onInitialized();
    }

    /** What the SDK was told; a test may read or reset them. */
    public static volatile boolean initialized;
    public static volatile Context context;
    public static volatile String appId;
    public static volatile boolean debug;
    public static final Map<ConsentOptions, Boolean> consent = new ConcurrentHashMap<>();

    private BigoAdSdk() {}

    /** A blank app id leaves the SDK uninitialized; the listener is told either way, as the SDK has no failure callback. */
    public static void initialize(Context ctx, AdConfig config, InitListener listener) {
        context = ctx;
        appId = config.getAppId();
        debug = config.isDebug();
        initialized = appId != null && !appId.trim().isEmpty();
        System.out.println("[bigo sdk] initialize appId=" + appId + " debug=" + debug + (initialized ? "" : " (failed: blank app id)"));
        new Handler(Looper.getMainLooper()).post(listener::onInitialized);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Built from what init was given; null before init. */
    public static String getBidderToken() {
        return initialized ? "bigo-token:" + appId + (debug ? ":debug" : "") : null;
    }

    public static void setUserConsent(Context ctx, ConsentOptions option, boolean consented) {
        consent.put(option, consented);
        System.out.println("[bigo sdk] consent " + option + "=" + consented);
    }
}
