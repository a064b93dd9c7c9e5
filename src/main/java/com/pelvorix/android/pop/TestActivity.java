/*
 * Runs a debug screen whose buttons each trigger one app feature: tips, list refresh, a localhost
 * service, trace routes, dialogs, permission prompts and other activities. onCreate wires every
 * listener. Only on API 26 and above does it also call setupJobButtons. That method registers a
 * ContentObserver that appends each changed URI to logView and binds the start and stop buttons of
 * two media jobs. refreshJobButtons then syncs their enabled state with each job's isScheduled.
 * onDestroy unregisters the observer when one was created.
 */
package com.pelvorix.android.pop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.esclasses.AdInfo;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.InfoProvider;
import com.pelvorix.android.scanner.job.ESMediaContentJob;
import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;
import com.pelvorix.android.ui.dialog.CommonDialog;
import com.pelvorix.android.ui.dialog.FeedbackDialog;
import com.pelvorix.android.ui.dialog.InfoDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileEntry;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionRequester;

import app.taboola.ListRefresher;
import app.taboola.LocalhostManager;
import app.taboola.NetFileLister;
import app.taboola.TipsNotifier;
import app.taboola.TraceRouteTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用Activity
 */
public class TestActivity extends BaseActivity {
    /**
     * These four buttons and logView are assigned only in setupJobButtons, so below API 26 they
     * stay null. The only code that reads them is refreshJobButtons, and that is reached only from
     * their own listeners.
     */
    private View contentJobStartButton;
    private View contentJobStopButton;
    private View storeJobStartButton;
    private View storeJobStopButton;
    private TextView logView;
    /**
     * This stays null unless setupJobButtons ran, which is why onDestroy checks it before
     * unregistering.
     */
    private ContentObserver contentObserver;

    private void setupJobButtons() {
        // A no-argument Handler binds to the looper of the calling thread, here the one running
        // onCreate, so onChange can update logView directly.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                logView.append(uri.toString());
                logView.append("\n");
            }
        };

        contentJobStartButton = findViewById(R.id.content_job_start_button);
        contentJobStopButton = findViewById(R.id.content_job_stop_button);
        storeJobStartButton = findViewById(R.id.store_job_start_button);
        storeJobStopButton = findViewById(R.id.store_job_stop_button);
        logView = findViewById(R.id.log_view);

        contentJobStartButton.setVisibility(View.VISIBLE);
        contentJobStopButton.setVisibility(View.VISIBLE);
        storeJobStartButton.setVisibility(View.VISIBLE);
        storeJobStopButton.setVisibility(View.VISIBLE);
        logView.setVisibility(View.VISIBLE);

        // Every start and stop listener calls refreshJobButtons after acting, so the start and
        // stop pair of that job flips at once.
        contentJobStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ESMediaContentJob.schedule(TestActivity.this);
                refreshJobButtons();
            }
        });

        contentJobStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ESMediaContentJob.cancel(TestActivity.this);
                refreshJobButtons();
            }
        });

        // checkSelfPermission and requestPermissions need API 23. This listener is only attached
        // on the API 26+ path, so the TargetApi(M) annotation holds.
        storeJobStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View view) {
                // Without read-storage permission, the click only asks for it (request code 1) and
                // returns. This class does not override onRequestPermissionsResult, so the user
                // must tap again after granting for the job to be scheduled.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return;
                }

                ESMediaStoreContentJob.schedule(TestActivity.this, true);
                refreshJobButtons();
            }
        });

        storeJobStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ESMediaStoreContentJob.cancel(TestActivity.this);
                refreshJobButtons();
            }
        });

        // With notifyForDescendants set to true, changes to child URIs of OBSERVED_URI also reach
        // the observer, and each one adds a line to logView.
        getContentResolver().registerContentObserver(ESMediaContentJob.OBSERVED_URI, true, contentObserver);
    }

    /**
     * Each start button is enabled exactly when its job is not scheduled, and its stop button is
     * the opposite. For example, after the content job is scheduled, start is disabled and stop is
     * enabled.
     */
    private void refreshJobButtons() {
        if (ESMediaContentJob.isScheduled(this)) {
            contentJobStartButton.setEnabled(false);
            contentJobStopButton.setEnabled(true);
        } else {
            contentJobStartButton.setEnabled(true);
            contentJobStopButton.setEnabled(false);
        }

        if (ESMediaStoreContentJob.isScheduled(this)) {
            storeJobStartButton.setEnabled(false);
            storeJobStopButton.setEnabled(true);
        } else {
            storeJobStartButton.setEnabled(true);
            storeJobStopButton.setEnabled(false);
        }
    }

    /**
     * Each call creates a new trace route labeled "Test" and hands it to TraceRouteTracker. No
     * reference is kept here, and the stop button ends tracking through TraceRouteTracker.stop
     * alone.
     */
    private void runTraceRoute() {
        com.pelvorix.android.statistics.TraceRoute traceRoute = com.pelvorix.android.statistics.TraceRoute.create("Test");
        TraceRouteTracker.start(this, 0, traceRoute);
    }

    /**
     * Fetches the text from InfoProvider on each call, so the dialog shows current values rather
     * than cached ones.
     */
    public void showInfoDialog() {
        String info = InfoProvider.getInfoText();
        new InfoDialog(this).show(this, info);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Both favorite buttons pass the application instance, not this activity, to TipsNotifier,
        // along with a content string and a title string.
        findViewById(R.id.add_favorite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsNotifier.show(FexApplication.getInstance(), R.string.root_new_app_item_like_content_tips, R.string.root_new_app_item_like_dialog_title);
            }
        });

        findViewById(R.id.delete_favorite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsNotifier.show(FexApplication.getInstance(), R.string.root_like_content_un_like_tips, R.string.root_remove_favorite_dialog_title);
            }
        });

        findViewById(R.id.refresh_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListRefresher.getInstance().refresh();
            }
        });

        findViewById(R.id.localhost_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalhostManager.getInstance().start();
            }
        });

        findViewById(R.id.trace_route_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTraceRoute();
            }
        });
        findViewById(R.id.daily_report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyReportManager.getInstance().openDailyReport((Context) TestActivity.this);
            }
        });

        // The label is filled from a fixed string resource, not from the route started by
        // runTraceRoute.
        TextView traceIDTextView = findViewById(R.id.route_text);
        traceIDTextView.setText(getResources().getString(R.string.internal_mode_route_id));

        findViewById(R.id.stop_trace_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceRouteTracker.stop();
            }
        });


        // A new Info with fixed sample values and a one-item image list is built on every click,
        // so nothing carries over between dialogs.
        findViewById(R.id.show_feedback_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> imgList = new ArrayList<>();
                imgList.add("https://www.baidu.com");

                FeedbackDialog.Info info = new FeedbackDialog.Info();
                info.id = "1000"; // 模拟标识
                info.channel = "GP";     // 模拟渠道
                info.images = imgList;
                new FeedbackDialog(TestActivity.this, 2, info, 1).show();

            }
        });

        findViewById(R.id.message_box_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBoxActivity.start(TestActivity.this);
            }
        });

        // ServerAuthCodeActivity starts sign-in itself when it is first created, so opening it is
        // all this button does.
        findViewById(R.id.external_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestActivity.this, ServerAuthCodeActivity.class);
                startActivity(intent);
            }
        });

        // NetFileLister.list returns its entries directly, so the listing runs on the click thread
        // before the loop.
        findViewById(R.id.print_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FileEntry> networkList = NetFileLister.list(TestActivity.this, "net://");
                for (FileEntry item : networkList) {
                }
            }
        });

        findViewById(R.id.info_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });

        // The GET_ACCOUNTS request passes a rationale string resource. The overlay request below
        // does the same, while the write-settings request passes none.
        findViewById(R.id.request_contact_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequester.Builder.with(TestActivity.this).permission(Manifest.permission.GET_ACCOUNTS, R.string.message_permission_accounts)
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied() {

                            }
                        });
            }
        });

        findViewById(R.id.request_draw_overlays_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequester.Builder.with(TestActivity.this).permission(Manifest.permission.SYSTEM_ALERT_WINDOW, R.string.message_permission_system_alert_window)
                        .request(new PermissionCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });


        findViewById(R.id.request_write_settings_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequester.Builder.with(TestActivity.this)
                        .permission(Manifest.permission.WRITE_SETTINGS)
                        .request(new PermissionCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });

        findViewById(R.id.add_shortcut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(TestActivity.this, R.string.permission_shortcut_wifi, 1);
            }
        });

        // The button is captured by the listener below, and each click replaces its label with the
        // current AdInfo.getVisibleAdText().
        Button visibleAdButton = findViewById(R.id.visible_ad_button);
        visibleAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleAdButton.setText(AdInfo.getVisibleAdText());
            }
        });
        // The privacy dialog has only a negative button, which dismisses it. Because it is
        // cancelable, back or an outside touch also closes it.
        findViewById(R.id.privacy_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(TestActivity.this)
                        .setTitle(R.string.privacy_dialog_title)
                        .setMessage(R.string.privacy_dialog_description_more)
                        .setNegativeButton(R.string.setting_disagree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });
        // The job controls exist only on API 26 and above. Below that, the observer is never
        // registered and the job fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupJobButtons();
        }
    }

    /**
     * super.onDestroy runs first, and the observer is removed only if setupJobButtons created it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes a View it ignores and shows both detection strings in one dialog, success first, then
     * failure, on separate lines.
     */
    public void showAddToListText(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("成功：" + getString(R.string.web_detected_sign_success) + "\n失败：" + getString(R.string.web_detected_sign_failed)).show();

    }

    public void showCantDownloadBlobToast(View view) {
        ToastUtils.show(R.string.blob_download_fail);
    }

    /**
     * Both guide flags are saved to AppSettings before this screen finishes. Then the existing
     * FileExplorerActivity instance is asked to show the guide.
     */
    public void showHoriGuide(View view) {

        AppSettings.getInstance().setHoriGuideEnabled(true);
        AppSettings.getInstance().setHoriGuideTipEnabled(true);

        finish();
        FileExplorerActivity.getInstance().showHoriGuide();
    }


    /**
     * PremiumInfo travels as an intent extra, so the receiving activity gets the sample product id
     * under the same key.
     */
    public void showPremiumSplashPage(View view) {
        PremiumInfo info = new PremiumInfo();
        // The product id is a fixed sample; the receiving activity must read the extra under the same
        // "info" key.
        info.productId = "es_premiun_global1m_1211";
        Intent premiumSplashIntent = new Intent(this, PremiumSplashActivity.class);
        premiumSplashIntent.putExtra("info", info);
        startActivity(premiumSplashIntent);
    }
}
