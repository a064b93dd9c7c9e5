/*
 * Parses one ad-break JSON object into a type and an optional cue point; I2WAPI.getAdBreaks builds
 * one for each object in a placement's list.
 */
package com.torrobex.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad break of a placement's config: {"type": 1, "cueType": 2, "midParams": [30000]}. Type 1
 * shows the host's dismiss view beside the ad; the cue type and params place it in the content.
 */
public class CEAdBreak {
    private final int type;
    private final CECuePoint cuePoint;

    /**
     * Missing keys fall back instead of failing: no "type" gives 0, no "midParams" gives an empty
     * list, a non-numeric param gives 0, and no "cueType" gives a null cue point even when params
     * are present.
     */
    public CEAdBreak(JSONObject json) {
        type = json.optInt("type");
        List<Long> params = new ArrayList<>();
        JSONArray list = json.optJSONArray("midParams");
        for (int i = 0; list != null && i < list.length(); i++) {
            params.add(list.optLong(i));
        }
        cuePoint = json.has("cueType") ? new CECuePoint(json.optInt("cueType"), params) : null;
    }

    public int getType() {
        return type;
    }

    public CECuePoint getCuePoint() {
        return cuePoint;
    }
}
