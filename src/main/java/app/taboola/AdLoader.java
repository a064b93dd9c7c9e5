/*
 * Holds the listener interface that receives each loaded ad task.
 */
package app.taboola;

/** How an AdManager hands on a loaded ad. */
public class AdLoader {
    public interface AdLoadListener {
        void setAdTask(AdTask ad);
    }
}
