/*
 * Passes the corner radius unchanged to Universal Image Loader's RoundedBitmapDisplayer and adds
 * no behaviour.
 */
package app.taboola;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Shows a loaded image with rounded corners of the given radius in pixels. */
public class RoundedCornerDisplayer extends RoundedBitmapDisplayer {
    public RoundedCornerDisplayer(int radius) {
        super(radius);
    }
}
