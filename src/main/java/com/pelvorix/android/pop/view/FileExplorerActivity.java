package com.pelvorix.android.pop.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelvorix.android.pop.R;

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
}
