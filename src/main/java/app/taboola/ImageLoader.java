/*
 * Wraps the shared Universal Image Loader to show URL images with one placeholder used while
 * loading, on failure and for an empty URL, cached in memory. The overloads differ in target and
 * in whether a callback or a scale type is given. The shared loader must already be initialised,
 * as ImageLoaderHelper.getImageLoader does.
 */
package app.taboola;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Shows images from a URL through Universal Image Loader, with a placeholder meanwhile. */
public class ImageLoader {
    public static void displayImage(ImageView view, String url, int placeholderRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageOnFail(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .cacheInMemory(true)
                .build();
        // The library class is named in full because this class has the same simple name.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, options);
    }

    /** Loads into the target, with the scale type of the given ordinal (ImageScaleType), and tells the callback. */
    public static void displayImage(ImageViewTarget target, String url, int placeholderRes, int scaleType, SimpleImageLoadCallback callback) {
        // Starts from the common options so only the scale type differs; scaleType is an enum
        // ordinal, and a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(getOptions(placeholderRes))
                .imageScaleType(ImageScaleType.values()[scaleType])
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, target, options, callback);
    }

    public static void displayImage(ImageView view, String url, int placeholderRes, SimpleImageLoadCallback callback) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, getOptions(placeholderRes), callback);
    }

    private static DisplayImageOptions getOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageOnFail(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .cacheInMemory(true)
                .build();
    }
}
