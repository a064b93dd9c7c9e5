/*
 * Plain holder filled by SearchEngineManager; either icon is null when its file could not be read
 * or decoded.
 */
package app.taboola;

import android.graphics.Bitmap;

/** A search engine of the engines data file: its name, icons, and the URL that the search words follow. */
public class SearchEngine {
    public String name;
    public String searchUrl;
    public Bitmap icon;
    public Bitmap barIcon;
}
