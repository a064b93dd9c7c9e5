/*
 * Counts the files changed since today's midnight under the storage root, by kind, on a worker
 * thread. load cancels any running task and starts a new LoadTask. Its result is posted to the
 * main thread and delivered only if that task has not been cancelled since. buildReport turns the
 * per-kind counts and sizes into DailyItems and a DailyReport.
 */
package app.taboola;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Builds the daily report from the device's storage: the files under the storage root changed
 * since the day began, grouped by kind. The scan runs on its own thread and the listener hears of
 * the report on the main thread, unless the load was cancelled or replaced by a newer one.
 */
public class DailyLoader {
    // Images, videos, music, documents and apps by file extension; any other file is of the last kind.
    private static final String[][] KIND_EXTENSIONS = {
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"mp4", "3gp", "mkv", "avi", "mov", "webm"},
            {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr"},
            {"pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx"},
            {"apk"}};
    /**
     * One title per kind, plus a last one for others. It must stay exactly one entry longer than
     * KIND_EXTENSIONS, whose length getKind returns for unknown extensions.
     */
    private static final int[] KIND_TITLES = {R.string.storage_daily_kind_images, R.string.storage_daily_kind_videos,
            R.string.storage_daily_kind_music, R.string.storage_daily_kind_documents, R.string.storage_daily_kind_apps,
            R.string.storage_daily_kind_others};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadTask current;

    public interface LoadListener {
        void onLoadStart();

        void onLoadFinished(DailyReport report);
    }

    /** Starts a new load, which takes the place of the current one. */
    public synchronized void load(LoadListener listener) {
        // Cancelling first means the earlier task's result is dropped when it arrives; that task's
        // scan still runs to the end.
        cancel();
        current = new LoadTask(listener);
        // onLoadStart runs on the caller's thread, before the scan starts.
        listener.onLoadStart();
        new Thread(current, "DailyLoader").start();
    }

    public synchronized void cancel() {
        if (current != null) {
            current.cancelled = true;
            current = null;
        }
    }

    /** The start of the report's period: today at midnight. */
    public static long getPeriodStart() {
        Calendar calendar = Calendar.getInstance();
        // Midnight in the device's default time zone, from Calendar.getInstance.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static DailyReport buildReport(File root, long since) {
        int[] counts = new int[KIND_TITLES.length];
        long[] sizes = new long[KIND_TITLES.length];
        scan(root, since, counts, sizes);
        int total = 0;
        long totalSize = 0;
        for (int kind = 0; kind < counts.length; kind++) {
            total += counts[kind];
            totalSize += sizes[kind];
        }
        List<DailyItem> items = new ArrayList<>();
        // Only kinds that have files get an item, and index counts those items: with only images
        // and others, the others item has index 1, not 5.
        for (int kind = 0; kind < counts.length; kind++) {
            if (counts[kind] > 0) {
                DailyItem item = new DailyItem();
                item.index = items.size();
                item.title = FexApplication.getInstance().getString(KIND_TITLES[kind]);
                item.count = counts[kind];
                item.size = sizes[kind];
                // The share is by count, not size: 3 images and 1 other file, 4 in all, give 75
                // and 25. total is above zero whenever this line runs.
                item.percentage = counts[kind] * 100f / total;
                items.add(item);
            }
        }
        return new DailyReport(items, String.valueOf(total), Formatter.formatFileSize(FexApplication.getInstance(), totalSize));
    }

    private static void scan(File dir, long since, int[] counts, long[] sizes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Directories are always walked, whatever their date; only files are tested against
            // since, hidden ones included.
            if (file.isDirectory()) {
                scan(file, since, counts, sizes);
            } else if (file.lastModified() >= since) {
                int kind = getKind(file.getName());
                counts[kind]++;
                sizes[kind] += file.length();
            }
        }
    }

    private static int getKind(String name) {
        // The text after the last dot, lower-cased: "IMG.JPG" gives "jpg", while "README" has no
        // dot, is compared whole and lands in others.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (int kind = 0; kind < KIND_EXTENSIONS.length; kind++) {
            for (String known : KIND_EXTENSIONS[kind]) {
                if (known.equals(extension)) {
                    return kind;
                }
            }
        }
        return KIND_EXTENSIONS.length;
    }

    private class LoadTask implements Runnable {
        private final LoadListener listener;
        private volatile boolean cancelled;

        LoadTask(LoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            final DailyReport report = buildReport(new File(StorageUtils.getRootPath()), getPeriodStart());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // cancelled is volatile, so a cancel made on another thread is seen here on
                    // the main thread.
                    if (!cancelled) {
                        listener.onLoadFinished(report);
                    }
                }
            });
        }
    }
}
