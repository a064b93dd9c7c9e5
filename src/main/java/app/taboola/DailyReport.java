/*
 * Holds the report's items and its two texts, and derives hasData and a percentages array parallel
 * to the items.
 */
package app.taboola;

import java.util.List;

/**
 * The daily report: the files new since the period began, one item per kind, and each kind's share
 * of them in percent (in the items' order).
 */
public class DailyReport {
    public boolean hasData;
    public float[] percentages;
    private List<DailyItem> items;
    private String highlightText;
    private String descriptionText;

    public DailyReport(List<DailyItem> items, String highlightText, String descriptionText) {
        this.items = items;
        this.highlightText = highlightText;
        this.descriptionText = descriptionText;
        // An empty list means no new files: hasData is false and percentages is empty.
        hasData = !items.isEmpty();
        percentages = new float[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // percentages[i] is the share of items.get(i), copied once here; later changes to an
            // item do not reach the array.
            percentages[i] = items.get(i).percentage;
        }
    }

    public List<DailyItem> getItems() {
        return items;
    }

    /** The number of new files. */
    public String getHighlightText() {
        return highlightText;
    }

    /** The space the new files take. */
    public String getDescriptionText() {
        return descriptionText;
    }
}
