/*
 * Reads the search engine list and takes its first entry as the default; the list must not be
 * empty, or get(0) throws.
 */
package app.taboola;

import android.content.Context;

/** The search defaults of the app: its default engine, and the URL that a hotword follows. */
public class ChannelUtils {

    /** The first engine of the engines data file. */
    public static String getDefaultSearchEngineName(Context context) {
        return SearchEngineManager.getInstance(context).getSearchEngines().get(0).name;
    }

    /** The default engine's search URL; the region is handed on with the hotword, not put in the URL. */
    public static String getSearchUrlPrefix(Context context, String region) {
        // Comes from the same first engine as the default name.
        return SearchEngineManager.getInstance(context).getSearchEngines().get(0).searchUrl;
    }
}
