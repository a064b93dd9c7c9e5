package com.pelvorix.android.pop.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;

/** The app's main screen. */
public class FileExplorerActivity extends AppCompatActivity {
    private static FileExplorerActivity instance;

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
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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
}
