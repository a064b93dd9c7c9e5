/*
 * Holds one keyword row for the search lists with its source type, which toString shows in
 * parentheses, e.g. "news (1)".
 */
package app.taboola;

/** A row of the search lists: a keyword from the history (type 0) or from the suggestion server (type 1). */
public class SearchItem {
    private final String keyword;
    /**
     * Stored as given; the constructor checks no range.
     */
    private final int type;

    public SearchItem(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return keyword + " (" + type + ")";
    }
}
