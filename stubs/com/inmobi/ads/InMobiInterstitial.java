// Stand-in for the InMobi SDK (com.inmobi.ads): a fullscreen ad that reports its events on show; ad services are not rebuilt.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class InMobiInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private Map<String, String> extras;
    private byte[] payload;
    private AdMetaInfo info;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void load(byte[] payload) {
        main.post(() -> {
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId, payload);
            if (failure != null) {
                listener.onAdLoadFailed(this, failure);
                return;
            }
            this.payload = payload;
            info = AdMetaInfo.of(payload);
            ready = true;
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown, impression, the rewards the bid payload names (a JSON object's "rewards"), then dismissed. */
    public void show() {
        // Nothing is put on screen, and every callback runs in this one post, so dismissal follows
        // at once, while the InMobi SDK opens a full-screen ad and reports dismissal when the user
        // closes it.
        main.post(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(this);
                return;
            }
            ready = false;
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this, info);
            listener.onAdImpression(this);
            Map<Object, Object> rewards = rewards();
            if (!rewards.isEmpty()) listener.onRewardsUnlocked(this, rewards);
            listener.onAdDismissed(this);
        });
    }

    private Map<Object, Object> rewards() {
        Map<Object, Object> rewards = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optJSONObject("rewards");
            if (json != null) for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                rewards.put(key, json.get(key));
            }
        } catch (JSONException e) {
            // A payload that is not a JSON object names no rewards.
        }
        return rewards;
    }
}
