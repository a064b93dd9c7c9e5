/*
 * Records itself as the static instance in onCreate, which every getInstance caller depends on,
 * and sets up the image loader with defaults unless it is already set up.
 */
package com.pelvorix.android.pop;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The application: the one instance the app's singletons reach, and the place where the app's
 * folders are made once storage may be used.
 */
public class FexApplication extends Application {
    private static FexApplication instance;

    public static FexApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /** Called once the storage permissions are granted: the app's folders can now be made. */
    public void onPermissionsGranted() {
        // Paths are refreshed first so the folders are made where the current storage puts them.
        StoragePaths.refreshPaths();
        for (String path : new String[]{StoragePaths.dataPath, StoragePaths.searchEnginesPath, StoragePaths.shareDir}) {
            // mkdirs makes missing parents too, and its false result for an existing folder is
            // ignored.
            new File(path).mkdirs();
        }
    }
}
