// Stand-in for the InMobi SDK (com.inmobi.ads): ad services are not rebuilt.
package com.inmobi.ads;

import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMetaInfo {
    private final String creativeID;

    public AdMetaInfo(String creativeID) {
        this.creativeID = creativeID;
    }

    public String getCreativeID() {
        return creativeID;
    }

    /** The creative id is the bid payload's "creative_id" when the payload is a JSON object. */
    static AdMetaInfo of(byte[] payload) {
        try {
            return new AdMetaInfo(new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("creative_id", null));
        } catch (JSONException e) {
            return new AdMetaInfo(null);
        }
    }
}
