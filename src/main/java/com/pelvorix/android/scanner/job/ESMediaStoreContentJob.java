/*
 * Schedules a periodic JobScheduler job under JOB_ID 1002 that queries the same media URI as
 * ESMediaContentJob and logs how many rows it returns. The query runs inside onStartJob, so the
 * job is finished when it returns false.
 */
package com.pelvorix.android.scanner.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

/**
 * Counts the files the media store holds, once a day, when the device is idle. Needs the storage
 * read permission.
 */
public class ESMediaStoreContentJob extends JobService {
    private static final int JOB_ID = 1002;
    private static final String TAG = "ESMediaStoreContentJob";

    /** Schedules the job; an existing schedule is kept unless replace is true. */
    public static void schedule(Context context, boolean replace) {
        // With replace false, a pending job keeps its schedule; with true, it is overwritten by a
        // fresh one.
        if (!replace && isScheduled(context)) {
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, ESMediaStoreContentJob.class))
                .setPeriodic(24 * 60 * 60 * 1000L)
                .setRequiresDeviceIdle(true)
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
        // try-with-resources closes the cursor; a null cursor is allowed, and the log then reports
        // 0.
        try (Cursor cursor = getContentResolver().query(ESMediaContentJob.OBSERVED_URI, null, null, null, null)) {
            Log.i(TAG, "media files: " + (cursor == null ? 0 : cursor.getCount()));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
