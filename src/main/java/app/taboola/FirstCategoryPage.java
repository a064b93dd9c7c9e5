package app.taboola;

/** The Pictures tab of the file selection screen. */
public class FirstCategoryPage extends CategoryPage {
    public FirstCategoryPage() {
        super("jpg", "jpeg", "png", "gif", "bmp", "webp");
    }
}
