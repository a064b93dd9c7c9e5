/*
 * Hands CategoryPage the picture file extensions for this tab.
 */
package app.taboola;

/** The Pictures tab of the file selection screen. */
public class ImageCategoryPage extends CategoryPage {
    public ImageCategoryPage() {
        super("jpg", "jpeg", "png", "gif", "bmp", "webp");
    }
}
