/*
 * Reads all engines once, in the constructor of a per-application-context singleton, and then
 * serves them from memory. The constructor picks one source, the folder or the assets, and open()
 * reads both the list and every icon from it, so a folder list is never paired with asset icons.
 * getSearchEngine matches names exactly and falls back to the first engine.
 */
package app.taboola;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelvorix.android.pop.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The search engines, read from the data file that ships with the app (assets/search_engines.json,
 * a list of objects with name, searchUrl, icon and barIcon, the icons being asset paths), or from a
 * search_engines.json in the app's search engines folder (StoragePaths.searchEnginesPath, its icons
 * in that folder) when one is there. The first one is the default.
 */
public class SearchEngineManager {
    private static final String TAG = "SearchEngineManager";
    private static final String ENGINES_FILE = "search_engines.json";
    private static SearchEngineManager instance;
    private final Context app;
    private final ArrayList<SearchEngine> engines = new ArrayList<SearchEngine>();

    private SearchEngineManager(Context context) {
        app = context;
        // Only the list file's presence decides: a folder with icons but no list is ignored, and a
        // folder list whose icons are missing gives engines without icons.
        File dir = new File(StoragePaths.searchEnginesPath);
        if (!new File(dir, ENGINES_FILE).isFile()) {
            dir = null;
        }
        // A JSON error or a missing name, searchUrl, icon or barIcon key ends the loop; engines
        // added before it stay, later ones are dropped, and a failed list read leaves the list
        // empty.
        try {
            JSONArray array = new JSONArray(readText(open(context, dir, ENGINES_FILE)));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SearchEngine engine = new SearchEngine();
                engine.name = object.getString("name");
                engine.searchUrl = object.getString("searchUrl");
                engine.icon = readIcon(context, dir, object.getString("icon"));
                engine.barIcon = readIcon(context, dir, object.getString("barIcon"));
                engines.add(engine);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + ENGINES_FILE, e);
        }
    }

    public static synchronized SearchEngineManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilding rereads the data file, since the list is read only in the constructor.
        if (instance == null || instance.app != app) {
            instance = new SearchEngineManager(app);
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so a change made by a caller is also seen by
     * getSearchEngine.
     */
    public ArrayList<SearchEngine> getSearchEngines() {
        return engines;
    }

    /** The engine of that name, else the default one. */
    public SearchEngine getSearchEngine(String name) {
        for (SearchEngine engine : engines) {
            if (engine.name.equals(name)) {
                return engine;
            }
        }
        // Expects at least one engine to have been read; a null name matches nothing because
        // equals is called on each engine's name.
        return engines.get(0);
    }

    /** The file at path in dir, or the asset at path when dir is null. */
    private static InputStream open(Context context, File dir, String path) throws IOException {
        return dir != null ? new FileInputStream(new File(dir, path)) : context.getAssets().open(path);
    }

    /** The stream's text, read as UTF-8; the stream is closed. */
    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Collects chunks of up to 4096 bytes until end of stream and decodes them as UTF-8
            // only once, so a multi-byte character split across chunks stays whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The icon at path, or null when it is missing: its engine keeps its place, with no icon. */
    private static Bitmap readIcon(Context context, File dir, String path) {
        try (InputStream in = open(context, dir, path)) {
            // decodeStream returns null for data it cannot decode, so such an icon is also null,
            // without a log entry.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read icon " + path, e);
            return null;
        }
    }
}
