/*
 * Hosts the main screen and exposes the live instance through a static field set in onCreate and
 * cleared in onDestroy. After creation, onPostCreate builds the home card list and handles any
 * action the launching intent carries; later intents arrive through onNewIntent and take the same
 * path. The card adapter lives from onPostCreate until the activity stops while finishing or
 * changing configuration, and onRestart tells it to refresh its ad.
 */
package com.pelvorix.android.pop.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;

/** The app's main screen. */
public class FileExplorerActivity extends AppCompatActivity {
    private static FileExplorerActivity instance;

    /**
     * Returns null when no main screen exists, so callers must check.
     */
    public static FileExplorerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_file_explorer);
    }

    @Override
    protected void onDestroy() {
        // Only the instance that owns the field clears it, so a newer instance's reference
        // survives an older instance's destroy.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the horizontal guide over the main screen while its setting is on, with its tip
     * while the tip's setting is on.
     */
    public void showHoriGuide() {
        AppSettings settings = AppSettings.getInstance();
        if (!settings.getBoolean(AppSettings.KEY_HORI_GUIDE, false)) {
            return;
        }
        TextView guide = new TextView(this);
        guide.setId(R.id.hori_guide);
        // The padding is 32 raw pixels on each side, not dp, so it looks smaller on denser
        // screens.
        guide.setPadding(32, 32, 32, 32);
        guide.setText(settings.getBoolean(AppSettings.KEY_HORI_GUIDE_TIP, false) ? R.string.hori_guide_tip : R.string.hori_guide);
        ((ViewGroup) findViewById(R.id.explorer_root)).addView(guide);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showHomeCards();
        // A restored activity, e.g. after rotation, skips the intent so the requested screen is
        // not opened a second time.
        if (savedInstanceState == null) {
            openFromOther(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromOther(intent);
    }

    /** Opens the screen that another part of the app asked for through the intent's action. */
    private void openFromOther(Intent intent) {
        if ("show_disk_daily_report".equals(intent.getAction())) {
            DailyReportManager.getInstance().openFromOther(this);
        }
    }

    private RecyclerView cardList;
    private HomeCardAdapter cardAdapter;

    /** The home page's cards, from the CMS card config, in the list under the title. */
    private void showHomeCards() {
        cardList = findViewById(R.id.card_list);
        cardList.setLayoutManager(new LinearLayoutManager(this));
        cardAdapter = new HomeCardAdapter(this);
        cardList.setAdapter(cardAdapter);
        cardAdapter.load(HomeCardAdapter.PAGE_KEY, true);
    }

    /** Back on the main screen, the ad row shows its ad afresh. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // cardAdapter was created in onPostCreate, which runs before any restart.
        cardAdapter.notifyAdChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A plain stop keeps the adapter for onRestart. It is released only when this instance
        // will not come back, because the activity is finishing or being recreated.
        if (isFinishing() || isChangingConfigurations()) {
            cardAdapter.release();
        }
    }

    /** The page the main screen shows: the home page's card list. */
    public View getCurrentView() {
        // Null until onPostCreate has run.
        return cardList;
    }
}
