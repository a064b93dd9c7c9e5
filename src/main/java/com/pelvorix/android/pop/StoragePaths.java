/*
 * Builds the app's on-disk folder layout as static path strings. appDir starts under the storage
 * root, and each feature path is appDir plus a fixed suffix. The static block runs once at class
 * load. When external storage reports any state other than mounted, it moves appDir into the app's
 * internal files directory before deriving the feature paths. refreshPaths makes the same choice
 * again later and rebuilds every derived path, so callers see a storage change only after calling
 * it. hiddenDir and shareDir are set once from the storage root and neither step changes them.
 */
package com.pelvorix.android.pop;

import android.os.Environment;

public class StoragePaths
{
		public static String appDir = StorageUtils.getRootPath() + "/.pelvorix";
		
		public static String bookmarkPath;
		public static String bookmark1Path;
		public static String dataPath;
		public static String playlistPath;
        public static String themePath;
        public static String pluginPath;
        public static String adbKeysPath;
        public static String searchEnginesPath;

        public static String hiddenDir = StorageUtils.getRootPath() + "/.pelvorix/.dontedit_v1";
		public static String shareDir = StorageUtils.getRootPath() + "/esShare";
		static
		{		
			// Fall back to the internal files directory when external storage is not mounted
			String storageState = Environment.getExternalStorageState();
			// A null state keeps the storage-root default. For example, a files dir of
			// "/data/x/files" gives the appDir "/data/x/files/externalDir/.pelvorix".
			if (storageState != null && !storageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				String path = FexApplication.getInstance().getFilesDir().getAbsolutePath();
				if (path != null) {
					// Dropping one trailing slash avoids a double slash when "/externalDir" is
					// appended.
					if (path.endsWith("/")) {
						path = path.substring(0, path.length() - 1);
					}
					String externalDir = path + "/externalDir";
					appDir = externalDir + "/.pelvorix";
				}
			}
			bookmarkPath = appDir + "/bookmark";
			bookmark1Path = appDir + "/bookmark1";
			dataPath = appDir + "/data";
			playlistPath = appDir + "/playlist";
			themePath = appDir + "/theme";
            pluginPath = appDir + "/plugin";
            adbKeysPath = appDir + "/adbKeys";
            searchEnginesPath = appDir + "/searchEngines";
		}
		
	public static void refreshPaths()
	{
		String storageState = Environment.getExternalStorageState();
		if (storageState != null && !storageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// If anything here throws, appDir keeps its earlier value, and the derived paths below
			// are still rebuilt from it.
			try {
				String path = FexApplication.getInstance().getFilesDir().getAbsolutePath();
				if (path != null) {
					if (path.endsWith("/")) {
						path = path.substring(0, path.length() - 1);
					}
					String externalDir = path + "/externalDir";
					appDir = externalDir + "/.pelvorix";
				}
			} catch (Exception e) {
				// keep the previous app directory
			}
		} else {
			// When storage is mounted, refreshPaths uses the storage root, as at class load.
			appDir = StorageUtils.getRootPath() + "/.pelvorix";
		}
		// These lines run on every call, whichever branch set appDir, so the feature paths always
		// match the current appDir.
		bookmarkPath = appDir + "/bookmark";
		bookmark1Path = appDir + "/bookmark1";
		dataPath = appDir + "/data";
		playlistPath = appDir + "/playlist";
		themePath = appDir + "/theme";
        pluginPath = appDir + "/plugin";
        adbKeysPath = appDir + "/adbKeys";
        searchEnginesPath = appDir + "/searchEngines";
	}
}
