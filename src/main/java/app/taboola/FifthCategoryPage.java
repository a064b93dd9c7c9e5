package app.taboola;

/** The Apps (Android packages) tab of the file selection screen. */
public class FifthCategoryPage extends CategoryPage {
    public FifthCategoryPage() {
        super("apk");
    }
}
