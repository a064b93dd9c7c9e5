/*
 * Reads an HTTP response body through the search engine helper and converts dp to pixels.
 */
package app.taboola;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Helpers of the ad and search views. */
public class DensityUtil {

    /** The body of the response, read as UTF-8; the stream is closed. */
    public static String readResponse(HttpURLConnection connection) throws IOException {
        return SearchEngineManager.readText(connection.getInputStream());
    }

    public static int dipToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 3 dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
