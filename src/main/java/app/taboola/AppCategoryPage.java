/*
 * A category page that matches only the apk extension, compared in lower case.
 */
package app.taboola;

/** The Apps (Android packages) tab of the file selection screen. */
public class AppCategoryPage extends CategoryPage {
    public AppCategoryPage() {
        super("apk");
    }
}
