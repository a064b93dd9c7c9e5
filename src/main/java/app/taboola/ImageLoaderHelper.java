package app.taboola;

import android.content.Context;
import android.graphics.Bitmap;

import com.daldato.lazyswipe.LazySwipeApp;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/** The app's Universal Image Loader, set up with its defaults on first use. */
public class ImageLoaderHelper {

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /** The image at url from the memory cache, or null: then it is fetched for a later call. */
    public Bitmap getBitmap(String url) {
        ImageLoader loader = getImageLoader(LazySwipeApp.getInstance().getAppContext());
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        loader.loadImage(url, (ImageLoadingListener) null);
        return null;
    }
}
