/*
 * Plain data filled in by DailyLoader; index is the item's place among the kinds that have files.
 */
package app.taboola;

/** One kind of file in the daily report: its place in the list and chart, and its new files. */
public class DailyItem {
    public int index;
    public String title;
    public int count;
    public long size;
    public float percentage;
}
