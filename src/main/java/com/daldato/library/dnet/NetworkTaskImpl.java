/*
 * Base Runnable for a download task. run holds a partial wake lock when the WAKE_LOCK permission
 * is granted, brackets the work with TaskTracker.start and end, and calls the subclass's execute.
 * The constructor binds a DownloadStore to the request URL's key. createConnection builds
 * HttpURLConnections whose resume headers (Range, If-Match, If-Unmodified-Since) come from that
 * store and from bytesDownloaded, which the subclass must set before connecting. The class also
 * provides helpers for copying response headers and checking storage paths, plus the two
 * Throwables the subclass uses to end or retry an attempt.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.taboola.DateUtils;
import app.taboola.LogConfig;
import app.taboola.Logger;
import app.taboola.NetworkUtils;
import app.taboola.TaskTracker;
import app.taboola.UrlUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

abstract class NetworkTaskImpl implements Runnable {

    protected final Context context;
    protected final DownloadRequest request;
    protected final DownloadStore store;
    /**
     * Bytes already held for the current attempt. applyRequestOptions sends a Range based on this
     * value, so it must be set before createConnection.
     */
    protected long bytesDownloaded = 0;

    NetworkTaskImpl(Context context, DownloadRequest request) {
        this.context = context;
        this.request = request;
        String urlKey = UrlUtils.toKey(this.request.url);
        // The store is scoped to the URL's key, so the values it holds belong to this URL.
        this.store = new DownloadTableStore(context, "download_table", urlKey);
        store.prepare(urlKey);
    }

    private String formatDate(long time) {
        return DateUtils.format(new Date(time));
    }

    /**
     * Rejects URLs without a host. It then connects through the system HTTP proxy when
     * NetworkUtils.useProxy allows it and both a host and a port are set; otherwise it connects
     * directly.
     */
    private HttpURLConnection openConnection(Context context, String url) throws IOException {
        URL urlObj = new URL(url);
        if (TextUtils.isEmpty(urlObj.getHost())) {
            throw new MalformedURLException("Malformed URL: " + url);
        }

        // Check if the network is okay to use for a proxy.
        if (NetworkUtils.useProxy()) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();

            if (proxyHost != null && proxyPort != -1) {
                try {
                    // InetSocketAddress throws IllegalArgumentException for a port out of range;
                    // the catch below then falls through to the direct connection.
                    java.net.Proxy proxy = new java.net.Proxy(
                            java.net.Proxy.Type.HTTP,
                            new InetSocketAddress(proxyHost, proxyPort));
                    return (HttpURLConnection) urlObj.openConnection(proxy);
                } catch (IllegalArgumentException e) {
                    // The system reports a proxy is set up, but the proxy address
                    // is malformed.
                    if (LogConfig.debug) {
                        Logger.d("Unexpected exception: ", e);
                    }
                }
            }
        }

        return (HttpURLConnection) urlObj.openConnection();
    }

    /**
     * Sets 20-second connect and read timeouts and the fixed headers. Resume headers are added
     * only for a file target.
     */
    private HttpURLConnection applyRequestOptions(HttpURLConnection conn,
            DownloadRequest request, boolean usePost) throws IOException {
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        if (!TextUtils.isEmpty(request.userAgent)) {
            conn.setRequestProperty("User-Agent", request.userAgent);
        }
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "utf-8");
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

        if (request.targetFile != null) {
            String et = store.get("het");
            long lastMod = store.getLong("tln", -1);
            // Sending the stored ETag in If-Match lets the server answer 412 when the resource has
            // changed, which DownloadTask handles by deleting the partial file and retrying.
            if (!TextUtils.isEmpty(et)) {
                conn.setRequestProperty("If-Match", et);
            }

            // Example: bytesDownloaded 3000 gives Range: bytes=3000-, asking for everything from
            // byte 3000 onward.
            if (bytesDownloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + bytesDownloaded + "-");
            }

            // "tln" defaults to -1, and a zero value is skipped, so If-Unmodified-Since is only sent
            // after a stored positive time, and only with a Range: the rest is wanted only while
            // the resource is unchanged, a whole file in any case.
            if (lastMod > 0 && bytesDownloaded > 0) {
                conn.setRequestProperty("If-Unmodified-Since",
                        formatDate(lastMod));
            }
        }
        if (request.extraHeaders != null) {
            for (Map.Entry<String, String> entry : request.extraHeaders
                    .entrySet()) {
                // addRequestProperty keeps values already set. An extra header whose name is used
                // above therefore gets an additional value instead of replacing the existing one.
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // This flag switches the request to POST with output enabled. Unless
        // request.followRedirects is set, the task follows redirects itself and counts them.
        conn.setInstanceFollowRedirects(request.followRedirects);
        if (usePost) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
        } else {
            conn.setRequestMethod("GET");
        }
        return conn;
    }

    /**
     * A redirect target recorded by DownloadTask takes precedence over the original URL.
     */
    protected HttpURLConnection createConnection(Context context, DownloadRequest request,
            boolean usePost) throws IOException {
        String url = request.redirectUrl != null ? request.redirectUrl :
                request.url;
        return applyRequestOptions(openConnection(context, url), request, usePost);
    }

    /**
     * Empties the caller's map, then copies the values of each requested header that the response
     * carries. An absent or empty ETag falls back to Custom-ETag. Names missing from the response
     * are left out rather than mapped to empty lists.
     */
    protected void extractHeaders(HttpURLConnection connection,
            List<String> keys, Map<String, List<String>> headers) {
        List<String> vs;
        headers.clear();
        Map<String, List<String>> hdrs = connection.getHeaderFields();
        if (hdrs != null) {
            for (String key : keys) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && key == null) {
                    continue;
                }
                vs = hdrs.get(key);

                if ("ETag".equals(key) && (vs == null || vs.isEmpty())) {
                    vs = hdrs.get("Custom-ETag");
                    if (LogConfig.verbose) {
                        Logger.d("null ETag, then get Custom-ETag");
                    }
                }

                if (vs != null && !vs.isEmpty()) {
                    headers.put(key, vs);
                }
            }
        }
    }

    /**
     * Check whether a path is a storage path, that is, whether it lies under
     * the download cache directory, the external storage directory or the
     * data directory.
     *
     * @param path
     * @return true if the path is under one of these directories
     */
    protected boolean isStoragePath(String path) {
        // A null or empty path is never a storage path. Only the first run of slashes is
        // collapsed, so "//sdcard/x" becomes "/sdcard/x" before the prefix tests.
        if (!TextUtils.isEmpty(path)) {
            String p = path.replaceFirst("/+", "/");
            if (p.startsWith(Environment.getDownloadCacheDirectory().toString())
                    || p.startsWith(Environment.getExternalStorageDirectory().toString())
                    || p.startsWith(Environment.getDataDirectory().toString())) {
                return true;
            }
        }
        return false;
    }

    protected abstract void execute();

    /**
     * The wake lock is taken only with the WAKE_LOCK permission and is released in finally after
     * execute, even when execute throws. Its tag includes request.id.
     */
    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        try {
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DXBNetwork_task_"
                        + request.id);
                wakeLock.acquire();
            }
            TaskTracker.start(request.id);
            execute();
        } finally {
            TaskTracker.end();
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Ends a download for good with a status code that execute copies into request.status. Because
     * it extends Throwable, catch blocks for Exception do not catch it.
     */
    public static class HttpStatusException extends Throwable {
        private static final long serialVersionUID = 1L;
        private int mStatusCode;
        /**
         * Stays null when the one-argument constructor is used.
         */
        private String mMsg;

        public HttpStatusException(int httpStatus) {
            super("Http status exception-" + httpStatus);
            mStatusCode = httpStatus;
        }

        public HttpStatusException(int httpStatus, String msg) {
            super("Http status exception-" + httpStatus + " msg=" + msg);
            mStatusCode = httpStatus;
            mMsg = msg;
        }

        public String getMsg() {
            return mMsg;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    /**
     * An inner, non-static class, so getRetryTime can reach the enclosing task's random field. It
     * is thrown when an attempt should be tried again.
     */
    public class RetryDownload extends Throwable {

        private static final long serialVersionUID = 1L;
        private String mTime = null;

        public RetryDownload() {
        }

        public RetryDownload(String time) {
            mTime = time;
        }

        /**
         * @return retry time in milliseconds. If the retry time was not set or
         *         not valid, use the default value 3 * 1000.
         */
        public int getRetryTime() {
            // Example: "120" stays within the 30 to 86400 range, gains 0 to 30 from random, and
            // becomes 120000 to 150000 ms. "5" is raised to 30, giving 30000 to 60000 ms. "-1"
            // gives 0, and "abc" gives 3000.
            int retryTime = 3 * 1000;
            if (mTime != null) {
                try {
                    if (LogConfig.verbose) {
                        Logger.d("Retry-After :" + mTime);
                    }
                    retryTime = Integer.parseInt(mTime);
                    if (retryTime < 0) {
                        return 0;
                    }
                    retryTime = retryTime >= 30 ? retryTime : 30;
                    retryTime = retryTime > 3600 * 24 ? 3600 * 24 : retryTime;
                    retryTime += NetworkTaskImpl.this.random.nextInt(31);
                    retryTime *= 1000;
                } catch (NumberFormatException e) {
                    retryTime = 3 * 1000;
                    if (LogConfig.debug) {
                        Logger.d(e.getMessage(), e);
                    }
                }
            }
            return retryTime;
        }
    }

    /**
     * Seeded from uptime; used only for the retry jitter in getRetryTime.
     */
    private final Random random = new Random(SystemClock.uptimeMillis());
}
