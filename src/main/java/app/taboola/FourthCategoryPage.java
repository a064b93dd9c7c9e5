package app.taboola;

/** The Documents tab of the file selection screen. */
public class FourthCategoryPage extends CategoryPage {
    public FourthCategoryPage() {
        super("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx");
    }
}
