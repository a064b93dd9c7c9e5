/*
 * Passes six video file extensions to CategoryPage for the Videos tab.
 */
package app.taboola;

/** The Videos tab of the file selection screen. */
public class VideoCategoryPage extends CategoryPage {
    public VideoCategoryPage() {
        super("mp4", "3gp", "mkv", "avi", "webm", "mov");
    }
}
