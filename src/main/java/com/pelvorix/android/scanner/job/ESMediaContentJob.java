/*
 * Watches the external media store, including descendants, through a JobScheduler content trigger
 * under JOB_ID 1001. A content-trigger job fires only once, so onStartJob logs each changed URI
 * and then calls schedule() again to keep watching. cancel() stops the chain, and isScheduled()
 * checks for a pending job. All work is done before onStartJob returns.
 */
package com.pelvorix.android.scanner.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Runs when media under OBSERVED_URI changes: logs the changed URIs and waits for the next change.
 */
public class ESMediaContentJob extends JobService {
    public static final Uri OBSERVED_URI = MediaStore.Files.getContentUri("external");
    private static final int JOB_ID = 1001;
    private static final String TAG = "ESMediaContentJob";

    public static void schedule(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, ESMediaContentJob.class))
                .addTriggerContentUri(new JobInfo.TriggerContentUri(OBSERVED_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }

    public static void cancel(Context context) {
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
    }

    public static boolean isScheduled(Context context) {
        return context.getSystemService(JobScheduler.class).getPendingJob(JOB_ID) != null;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Uri[] uris = params.getTriggeredContentUris();
        // The triggered URIs can be null, e.g. when too many changed to list, and then nothing is
        // logged.
        for (int i = 0; uris != null && i < uris.length; i++) {
            Log.i(TAG, "changed: " + uris[i]);
        }
        schedule(this);
        // false tells the scheduler that the work is already done and the job can end.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
