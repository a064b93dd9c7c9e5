/*
 * Wraps one loaded ad's data, builds its big card view on first request, and keeps a report type
 * that AdManager.addTask tags the card's clicks with.
 */
package app.taboola;

import android.view.View;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.ad.ADCardController;
import com.daldato.lazyswipe.ad.AdCardFactory;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.dcmobile.AdData;

/** One loaded ad for the slot machine, shown as a big image card (type 3). */
public class AdTask {
    public static final int TYPE_BIG_CARD = 3;
    private final AdData adData;
    private AdCardView view;
    private String reportType;
    private AdTaskListener listener;

    public AdTask(AdData adData) {
        this.adData = adData;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportType() {
        return reportType;
    }

    public View getView() {
        // The view is built once, with the application context, and the same view is returned on
        // every later call.
        if (view == null) {
            view = AdCardFactory.createCard(LazySwipeApp.getInstance().getAppContext(),
                    ADCardController.ADCardType.SWIPEBIGCARD, adData, false);
        }
        return view;
    }

    public int getType() {
        // Always the big card type, whatever the ad.
        return TYPE_BIG_CARD;
    }

    public void setListener(AdTaskListener listener) {
        this.listener = listener;
    }

    /** What shows the task's card; it declares nothing it must answer. */
    public interface AdTaskListener {
    }
}
