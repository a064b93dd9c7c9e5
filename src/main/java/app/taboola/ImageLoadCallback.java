package app.taboola;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Hears how an ad card's image load goes. */
public interface ImageLoadCallback extends ImageLoadingListener {
}
