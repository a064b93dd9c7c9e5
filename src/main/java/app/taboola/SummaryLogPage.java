/*
 * Holds the two log key constants for the space and app summary pages.
 */
package app.taboola;

/** The summary log pages: space used and apps; their log keys. */
public class SummaryLogPage {
    public static final String SPACE_KEY = "space_summary_log";
    public static final String APP_KEY = "app_summary_log";
}
