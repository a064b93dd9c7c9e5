/*
 * Shows the guide layout and records at once that it has been seen. Its start button opens the
 * file explorer screen, passing on any extras the guide was launched with.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.openscreenad.SplashScreenManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/** The guide shown once for each version of the app; its button goes on to the main screen. */
public class GuidePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        // The guide is marked in onCreate, not on the button, so leaving it by back still counts
        // it as shown.
        SplashScreenManager.getInstance().markGuideShown();
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidePageActivity.this, FileExplorerActivity.class);
                // The launch extras go on to the explorer unchanged; getExtras() is null when
                // there were none, hence the check.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                // finish() drops the guide from the back stack, so back from the explorer does not
                // return here.
                finish();
            }
        });
    }
}
