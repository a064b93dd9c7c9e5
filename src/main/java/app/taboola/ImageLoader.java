package app.taboola;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Shows images from a URL through Universal Image Loader, with a placeholder meanwhile. */
public class ImageLoader {
    public static void displayImage(ImageView view, String url, int placeholderRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageOnFail(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .cacheInMemory(true)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, options);
    }
}
