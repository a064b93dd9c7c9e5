/*
 * Hands CategoryPage the audio file extensions for this tab.
 */
package app.taboola;

/** The Music tab of the file selection screen. */
public class MusicCategoryPage extends CategoryPage {
    public MusicCategoryPage() {
        super("mp3", "wav", "ogg", "m4a", "flac", "aac");
    }
}
