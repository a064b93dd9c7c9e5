/*
 * Maps each search and card event to a fixed statistics event name and sends it through the shared
 * statistics manager; every getInstance call returns the same single instance.
 */
package app.taboola;

import android.content.Context;

import com.pelvorix.android.statistics.StatisticsManager;

/** Reports the search UI's and its cards' events to the app's statistics. */
public class AdStatsManager {
    private static final AdStatsManager instance = new AdStatsManager();
    /**
     * Taken once, when the single instance is created.
     */
    private final StatisticsManager stats = StatisticsManager.getInstance();

    public static AdStatsManager getInstance(Context context) {
        return instance;
    }

    public void reportCardShow() {
        stats.reportEvent("search_card_show");
    }

    public void reportCardClick() {
        stats.reportEvent("search_card_click");
    }

    public void reportLinkClick() {
        stats.reportEvent("search_link_click");
    }

    public void reportSuggestionCount(int count) {
        // The count is sent as its decimal text alongside the event name, for example 5 as "5".
        stats.reportEvent("search_suggestion_count", String.valueOf(count));
    }

    public void reportSearchEngine(String name) {
        // The engine's name goes with the event as its value.
        stats.reportEvent("search_engine", name);
    }

    public void reportSearchBoxClick() {
        stats.reportEvent("search_box_click");
    }

    public void reportAllRecordsDelete() {
        stats.reportEvent("search_records_delete_all");
    }

    public void reportRecordClick() {
        stats.reportEvent("search_record_click");
    }

    public void reportRecordDelete() {
        stats.reportEvent("search_record_delete");
    }

    public void reportSuggestionClick() {
        stats.reportEvent("search_suggestion_click");
    }

    public void reportRecordsShow() {
        stats.reportEvent("search_records_show");
    }

    public void reportHotwordsRefresh() {
        stats.reportEvent("search_hotwords_refresh");
    }
}
