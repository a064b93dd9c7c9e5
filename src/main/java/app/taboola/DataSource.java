/*
 * Implemented by each grid's item source and called to fill that grid.
 */
package app.taboola;

import java.util.List;

/** Supplies the items of one swipe menu grid, as a list the caller may add to. */
public interface DataSource {
    List<SwipeItem> loadItems();
}
