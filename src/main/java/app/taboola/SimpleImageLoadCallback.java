package app.taboola;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Hears how an image load ends; override what is needed (onLoadingComplete, ...). */
public class SimpleImageLoadCallback extends SimpleImageLoadingListener {
}
