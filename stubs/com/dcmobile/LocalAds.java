/*
 * Stand-in for the ad platforms' servers: reads the ads from a local JSON file, whose path the
 * system property "ads.file" gives, or else "ads.json" in the app's files folder. The file maps
 * each placement id (or ad unit id) to a list of ads:
 * {"100001": [{"id": "a1", "title": "..", "description": "..", "shortDesc": "..", "iconUrl": "..",
 *   "imageUrl": "..", "callToAction": "..", "rating": 4.5, "clickUrl": "..", "channelType": 1,
 *   "sourceType": "..", "sourceTag": "..", "format": "install|content", "video": false,
 *   "adChoicesUrl": "..", "items": [{..}]}]}
 * With no file, or no ads under the key, the ad services answer "no fill".
 */
package com.dcmobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LocalAds {
    static File getFile(Context context) {
        String path = System.getProperty("ads.file");
        return path != null ? new File(path) : new File(context.getFilesDir(), "ads.json");
    }

    public static List<JSONObject> read(Context context, String key) {
        List<JSONObject> ads = new ArrayList<>();
        File file = getFile(context);
        if (!file.isFile()) {
            return ads;
        }
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray list = all.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                ads.add(list.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }

    /** Opens an ad's click URL in the browser; false when there is none or nothing handles it. */
    public static boolean openClickUrl(Context context, String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
