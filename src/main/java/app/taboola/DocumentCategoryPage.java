/*
 * Hands CategoryPage the text, PDF and office file extensions for this tab.
 */
package app.taboola;

/** The Documents tab of the file selection screen. */
public class DocumentCategoryPage extends CategoryPage {
    public DocumentCategoryPage() {
        super("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx");
    }
}
