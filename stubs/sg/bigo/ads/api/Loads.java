// Stand-in for the Bigo Ads SDK (ad services are not rebuilt): what every loader does.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Supplier;
import sg.bigo.ads.BigoAdSdk;

final class Loads {
    private Loads() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers on the main looper: an error when the SDK is not initialized or the slot id or bid is blank, else the ad. */
    static <T> void load(String slotId, String bid, AdLoadListener<T> listener, Supplier<T> ad) {
        AdError error = !BigoAdSdk.isInitialized() ? new AdError(1000, "SDK not initialized")
            : blank(slotId) ? new AdError(1019, "Slot id is empty")
            : blank(bid) ? new AdError(1018, "Bid payload is empty") : null;
        post(() -> {
            if (error != null) listener.onError(error);
            else listener.onAdLoaded(ad.get());
        });
    }

    static String creativeId(String bid) {
        return "cr-" + Integer.toHexString(bid.hashCode());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
