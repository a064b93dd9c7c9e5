/*
 * Hands out the library's single loader, initialising it with default settings on first use, and
 * loads bitmaps synchronously through it.
 */
package app.taboola;

import android.content.Context;
import android.graphics.Bitmap;

import com.daldato.lazyswipe.LazySwipeApp;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app's Universal Image Loader, set up with its defaults on first use. */
public class ImageLoaderHelper {

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // The application context keeps the loader from holding on to an activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /** The image at url, loaded on the calling thread, or null when it can't be had. */
    public Bitmap getBitmap(String url) {
        // Blocks the calling thread until the image is loaded or fails.
        return getImageLoader(LazySwipeApp.getInstance().getAppContext()).loadImageSync(url);
    }
}
