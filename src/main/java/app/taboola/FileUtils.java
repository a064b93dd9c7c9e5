/*
 * Static file helpers used around downloads; each works on one File or stream and keeps no state.
 */
package app.taboola;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers for the downloads: free space, parent folders and closing streams.
 */
public class FileUtils {

    /** The bytes free for this app on the file system that holds dir. */
    public static long availableSpace(File dir) {
        return dir.getUsableSpace();
    }

    /** Makes dir and its missing parents; true when it then is a directory. */
    public static boolean ensureDirectory(File dir) {
        // An existing directory returns true at once; otherwise mkdirs gives false when a plain
        // file holds the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void closeQuietly(Closeable closeable) {
        // A null stream is ignored, so a finally block can close whatever was opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }
}
