package app.taboola;

/** The Videos tab of the file selection screen. */
public class ThirdCategoryPage extends CategoryPage {
    public ThirdCategoryPage() {
        super("mp4", "3gp", "mkv", "avi", "webm", "mov");
    }
}
