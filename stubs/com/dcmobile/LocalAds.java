/*
 * Stand-in for the ad platform's server: reads the ads from a local JSON file, whose path the
 * system property "ads.file" gives, or else "ads.json" in the app's files folder. The file maps
 * each placement id to a list of ads:
 * {"100001": [{"id": "a1", "title": "..", "imageUrl": "..", "clickUrl": ".."}]}
 */
package com.dcmobile;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class LocalAds {
    static File getFile(Context context) {
        String path = System.getProperty("ads.file");
        return path != null ? new File(path) : new File(context.getFilesDir(), "ads.json");
    }

    static List<AdData> read(Context context, int placementId) {
        List<AdData> ads = new ArrayList<>();
        File file = getFile(context);
        if (!file.isFile()) {
            return ads;
        }
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray list = all.optJSONArray(String.valueOf(placementId));
            for (int i = 0; list != null && i < list.length(); i++) {
                ads.add(new LocalAd(list.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }

    static class LocalAd implements AdData {
        private final JSONObject json;

        LocalAd(JSONObject json) {
            this.json = json;
        }

        private String text(String key) {
            return json.isNull(key) ? null : json.optString(key, null);
        }

        @Override
        public String getId() {
            return text("id");
        }

        @Override
        public String getTitle() {
            return text("title");
        }

        @Override
        public String getImageUrl() {
            return text("imageUrl");
        }

        @Override
        public String getClickUrl() {
            return text("clickUrl");
        }
    }
}
