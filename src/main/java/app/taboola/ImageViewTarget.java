/*
 * Lets ImageLoader.displayImage load into a plain ImageView through the library's ImageViewAware.
 */
package app.taboola;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/** An ImageView as the target of an image load. */
public class ImageViewTarget extends ImageViewAware {
    public ImageViewTarget(ImageView view) {
        super(view);
    }
}
