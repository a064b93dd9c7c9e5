/*
 * Runs the launch splash: once the storage permissions held by the PermissionActivity parent are
 * granted, it shows a privacy dialog if needed, then either loads a splash ad with a countdown or
 * waits briefly and opens the guide page. A Handler drives both routes: message 1 ticks the
 * countdown and ends in the file explorer, and message 2 opens the guide page. onPause removes
 * pending ticks and onResume restarts them once adReady is set. Any "target_intent" extra is
 * forwarded instead of the default screen, but only when it resolves to an activity in this app.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ActivityHook;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.GuidePageActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.DebugUtils;
import com.pelvorix.android.util.SystemUtils;
import com.permission.runtime.PermissionActivity;
import com.permission.runtime.PermissionUtils;

import app.taboola.ImageLoader;
import app.taboola.PrivacyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The permission flow comes from the parent: onAllPermissionsGranted or onResume starts
 * checkPrivacy, which leads to startSplash.
 */
public class NewSplashActivity extends PermissionActivity {
    private static final String TAG = NewSplashActivity.class.getSimpleName();
    public static String targetIntentKey = "target_intent";
    /**
     * Holds the "key_from" extra; the value "key_permission" marks a launch made only to get
     * permissions, which skips the splash entirely.
     */
    private String fromPage;
    /**
     * Set by either ad callback, so onResume knows the countdown may be restarted after a pause.
     */
    private boolean adReady = false;
    /**
     * Guards checkPrivacy so it runs only once, whether reached through onResume or through
     * onAllPermissionsGranted.
     */
    private boolean permissionChecked = false;
    /**
     * Computed once in onCreate, so the grant statistics are reported only when permissions were
     * missing at launch.
     */
    private boolean needsPermission = false;
    private ImageView adImage;
    private TextView skipView;
    private TextView adLabel;
    private SplashAdLoader adLoader;
    /**
     * Counts down from 5. The ticks see 5, 4, 3, 2 and 1, each scheduling the next, so the
     * explorer opens about five seconds after the first tick.
     */
    private int countdownSeconds = 5;
    // Ticks once a second; the skip button appears at 3 seconds left.
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (countdownSeconds > 0) {
                        if (countdownSeconds == 3) {
                            skipView.setVisibility(View.VISIBLE);
                        }
                        // The next tick is scheduled before the decrement. At 0 nothing is
                        // scheduled, which ends the chain.
                        sendDelayedMessage(1, 1000L);
                        countdownSeconds--;
                    } else {
                        openFileExplorer();
                        finish();
                    }
                    break;
                case 2:
                    openGuidePage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing once onDestroy has nulled the handler, so late ad callbacks cannot schedule
     * messages on a destroyed activity.
     */
    private void sendDelayedMessage(int what, long delay) {
        if (timerHandler != null) {
            timerHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private void checkPrivacy() {
        // A permission-only launch returns RESULT_OK to the caller and never shows the dialog or
        // the splash.
        if ("key_permission".equals(fromPage)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (PrivacyDialog.isAccepted(this)) {
            startSplash();
        } else {
            // Cancelling or declining the dialog finishes the activity without opening any other
            // screen.
            PrivacyDialog.with(this).setCancelable(true).setContentUrl("file:///android_asset/es_privacy_content.html").setLayout(R.layout.es_privacy_webview).show(new PrivacyDialog.Callback() {
                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        startSplash();
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    private void reportPermissionStats() {
        // firstRequest is read from the parent class and picks which pair of events is reported.
        if (firstRequest) {
            StatisticsManager.getInstance().reportEvent("pfsrk", "pfsrs");
        } else {
            StatisticsManager.getInstance().reportEvent("pdrk", "pdnrs");
        }
    }

    private void startSplash() {
        bindViews();
        loadSplashAd();
    }

    /**
     * Must run before loadSplashAd, which uses skipView and the ad callbacks that touch these
     * views. The ad label stays hidden until an ad loads.
     */
    private void bindViews() {
        adImage = findViewById(R.id.ad_image);
        skipView = findViewById(R.id.skip_view);
        adLabel = findViewById(R.id.ad_label);
        adLabel.setVisibility(View.GONE);
    }

    private void loadSplashAd() {
        // The ad route is taken unless the guide should show and is not disabled. The guide route
        // opens the guide page after a one-second delay.
        if (!SplashScreenManager.getInstance().shouldShowGuide() || SystemUtils.isGuideDisabled()) {
            skipView.setText(getString(R.string.skip));
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().reportEvent("noadSkip");
                    openFileExplorer();
                    finish();
                }
            });
            adLoader = new SplashAdLoader() {
                @Override
                public void onAdFailed() {
                    // Setting the count to 0 and ticking after 400 ms skips the countdown and goes
                    // straight to the file explorer.
                    adReady = true;
                    countdownSeconds = 0;
                    skipView.setVisibility(View.GONE);
                    sendDelayedMessage(1, 400L);
                }

                @Override
                public void onAdLoaded(final SplashAdConfig.AdItem adInfo) {
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adLoader.handleClick(NewSplashActivity.this, adInfo.adId, adInfo.clickUrl, adInfo.clickUrl);
                        }
                    });
                    adLabel.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(adImage, adInfo.imageUrl, android.R.color.transparent);
                    adReady = true;
                    // Starts the countdown at once. From then on, onResume can restart it after a
                    // pause.
                    sendDelayedMessage(1, 0L);
                }
            };
            adLoader.load();
        } else {
            sendDelayedMessage(2, 1000L);
        }
    }

    /**
     * Returns the extra only if it is an Intent that resolves to an activity in this package;
     * otherwise it returns null and the caller falls back to its default screen.
     */
    private Intent toInternalIntent(Parcelable parcelable) {
        if (!(parcelable instanceof Intent)) {
            return null;
        }
        Intent target = (Intent) parcelable;
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return null;
        }
        // Clears every URI grant flag, so a forwarded intent cannot pass URI read or write grants
        // to the target.
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return target;
    }

    /**
     * Reached from message 2. Unlike openFileExplorer, it finishes the activity itself.
     */
    private void openGuidePage() {
        Intent intent = getIntent();
        Intent nextIntent;
        if (intent != null) {
            Parcelable parcelable = intent.getParcelableExtra(targetIntentKey);
            Intent target = toInternalIntent(parcelable);
            if (target != null) {
                nextIntent = target;
            } else {
                nextIntent = new Intent(this, GuidePageActivity.class);
                nextIntent.putExtra("splash", "show_app");
            }
        } else {
            nextIntent = new Intent(this, GuidePageActivity.class);
            nextIntent.putExtra("splash", "show_app");
        }
        startActivity(nextIntent);
        finish();
    }

    /**
     * Does not finish the activity; both callers call finish() right after it.
     */
    private void openFileExplorer() {
        Intent intent = getIntent();
        Intent nextIntent;
        if (intent != null) {
            Parcelable parcelable = intent.getParcelableExtra(targetIntentKey);
            Intent target = toInternalIntent(parcelable);
            if (target != null) {
                nextIntent = target;
            } else {
                nextIntent = new Intent(this, FileExplorerActivity.class);
                nextIntent.putExtra("splash", "show_app");
            }
        } else {
            nextIntent = new Intent(this, FileExplorerActivity.class);
            nextIntent.putExtra("splash", "show_app");
        }
        startActivity(nextIntent);
    }

    @Override
    protected void onAllPermissionsGranted() {
        // Set before the privacy check starts, so a following onResume does not start it a second
        // time.
        permissionChecked = true;
        super.onAllPermissionsGranted();
        FexApplication.getInstance().onPermissionsGranted();
        if (needsPermission) {
            reportPermissionStats();
        }
        checkPrivacy();
    }

    @Override
    public void onPermissionsResult(boolean firstGranted) {
        super.onPermissionsResult(firstGranted);
        if (firstGranted) {
            // Clears the pending flag that onRequestPermissions set when the first request went
            // out.
            AppSettings.getInstance().setPermissionRequestPending(false);
            StatisticsManager.getInstance().reportEvent("pfsrk", "pssrs");
        } else {
            StatisticsManager.getInstance().reportEvent("pdrk", "pdns");
        }
    }

    @Override
    public void onPermissionGuideAction(boolean firstGranted, boolean byUser) {
        super.onPermissionGuideAction(firstGranted, byUser);
        JSONObject jsonObject = new JSONObject();
        try {
            String eventValue = firstGranted ? "pfsgc" : "pdngc";
            jsonObject.put("eventValue", eventValue);
            // isAppSetting is reported as 1 when byUser is true and 0 otherwise; a JSON failure
            // just drops the event.
            int isAppSetting = byUser ? 1 : 0;
            jsonObject.put("isAppSetting", isAppSetting);
            StatisticsManager.getInstance().reportEvent(firstGranted ? "pfsrk" : "pdrk", jsonObject);
        } catch (JSONException ignored) {
        }
    }

    @Override
    protected void onRequestPermissions(boolean firstGranted, boolean byUser) {
        if (firstGranted) {
            AppSettings.getInstance().setPermissionRequestPending(true);
        }
        super.onRequestPermissions(firstGranted, byUser);
    }

    public boolean isAdAllowed() {
        if (DebugUtils.isDebug()) {
            return true;
        }
        return AppSettings.getInstance().isSplashAdEnabled();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Runs after super.finish() to turn off the exit animation. Any exception is only
            // printed.
            overridePendingTransition(0, 0);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        permissionChecked = false;
        setContentView(R.layout.activity_new_splash);
        // setContentView runs before super.onCreate, so the layout exists before the parent's
        // setup code runs.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromPage = intent.getStringExtra("key_from");
        // Permission state is checked here, before any grant can happen in this launch.
        needsPermission = !PermissionUtils.hasPermissions(this);
        ActivityHook.attach(this);
    }

    @Override
    protected void onDestroy() {
        if (timerHandler != null) {
            // The countdown and the guide messages are removed. Nulling the handler stops any
            // further scheduling.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
        if (adLoader != null) {
            adLoader.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timerHandler != null) {
            // Only countdown ticks are removed; a pending guide message (2) still fires while
            // paused.
            timerHandler.removeMessages(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the paused countdown, except on permission-only launches.
        if (adReady && !"key_permission".equals(fromPage)) {
            sendDelayedMessage(1, 0L);
        }
        // Covers launches where permissions are already held, since the parent's grant callback
        // may not fire then.
        if (!permissionChecked && PermissionUtils.hasPermissions(this)) {
            permissionChecked = true;
            checkPrivacy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
