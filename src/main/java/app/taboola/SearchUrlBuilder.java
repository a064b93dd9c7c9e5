/*
 * Maps a link either to itself or to a search URL made of the configured region's prefix and the
 * encoded text.
 */
package app.taboola;

import android.content.Context;
import android.net.Uri;

/** Turns the target of a hotword or a buzz link into the URL that the search screen opens. */
public class SearchUrlBuilder {

    /** A web address stays as it is; other text is searched for with the default engine. */
    public static String buildSearchUrl(Context context, String link) {
        if (link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        String region = SearchConfig.getInstance(context).getRegion();
        // Uri.encode escapes spaces and reserved characters, e.g. "cats & dogs" becomes
        // "cats%20%26%20dogs" after the prefix.
        return ChannelUtils.getSearchUrlPrefix(context, region) + Uri.encode(link);
    }
}
