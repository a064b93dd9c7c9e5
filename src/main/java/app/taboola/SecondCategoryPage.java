package app.taboola;

/** The Music tab of the file selection screen. */
public class SecondCategoryPage extends CategoryPage {
    public SecondCategoryPage() {
        super("mp3", "wav", "ogg", "m4a", "flac", "aac");
    }
}
