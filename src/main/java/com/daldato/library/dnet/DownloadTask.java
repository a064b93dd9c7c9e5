/*
 * Downloads one request's URL over HTTP, either appending to a target file so an interrupted
 * transfer can resume or collecting the body in memory, and reports start, progress and finish to
 * a DownloadListener. execute loops over performDownload. Each attempt first checks the file on
 * disk in prepareResume, then opens a connection, and handleResponse dispatches on the status code
 * to body download, redirect or obsolete-file handling. The helpers return int codes: 1 continues,
 * 7 asks for a retry through RetryDownload, and any other code ends the task with an
 * HttpStatusException. State shared across attempts lives in the per-URL store (ETag,
 * Content-Length, last-modified time, redirect and retry counts) and in bytesDownloaded.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.taboola.FileUtils;
import app.taboola.LogConfig;
import app.taboola.Logger;
import app.taboola.NetworkUtils;
import app.taboola.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class DownloadTask extends NetworkTaskImpl {

    /**
     * Receives onStart and onProgress while the body is read, and onFinish either from
     * downloadBody on success or from execute when the task ends in any other way.
     */
    private final DownloadListener listener;

    DownloadTask(Context context, DownloadRequest request, DownloadListener listener) {
        super(context, request);
        this.listener = listener;
    }

    /**
     * Any status code not handled elsewhere ends the task: 9 is neither 1 nor 7, so
     * performDownload throws it as an HttpStatusException.
     */
    private int handleOtherFailure(int statusCode) {
        if (LogConfig.debug) {
            Logger.d("Download failed for other responses:" + statusCode);
        }
        return 9;
    }

    /**
     * Used for 416 and for 412 with a stored ETag. It deletes the partial file and clears the
     * stored ETag, so the retry that 7 triggers finds no file in prepareResume, sends neither
     * If-Match nor Range, and starts from byte 0.
     */
    private int handleObsoleteFile(DownloadRequest request) {
        if (request.targetFile != null) {
            boolean removed = request.targetFile.delete();
            if (LogConfig.verbose) {
                Logger.d("Obsoleted file deleted, start a new file, removed:" + removed);
            }
        }
        store.put("het", "");
        // retry
        return 7;
    }

    /**
     * Copies the body in 4096-byte chunks until end of stream, cancellation or an error, and
     * returns 1 only when the stream ends with lengths that isLengthValid accepts. bytesDownloaded
     * grows from the resumed offset, so it is compared against request.totalBytes for the whole
     * file.
     */
    private int transferData(DownloadRequest request, DownloadListener listener,
            InputStream in, OutputStream out) {
        byte[] buffer = new byte[4096];
        int bytesThisTime;
        long bytesThisResponse = 0;
        do {
            // Checked before every read, including the first. A resumed file already longer than
            // totalBytes therefore stops here with 492 before anything is read, and execute
            // answers 492 by deleting the file.
            if (request.totalBytes > 0 && bytesDownloaded > request.totalBytes) {
                if (request.targetFile != null) {
                    if (LogConfig.verbose) {
                        Logger.d("File size exceeds");
                    }
                    return 492;
                }
            }

            try {
                bytesThisTime = in.read(buffer);
            } catch (IOException e) {
                // A read failure, such as a read timeout, is retried. The bytes already written
                // stay in the file, so the next attempt's prepareResume resumes after them.
                return 7;
            }

            if (bytesThisTime == -1) {
                // Normal completion of download
                if (!isLengthValid(request, bytesThisResponse)) {
                    return 492;
                }
                // The final progress report passes the expected total rather than the running
                // count.
                listener.onProgress(context, request, this.request.totalBytes);
                return 1;
            }

            // bytesDownloaded includes the bytes resumed from disk. bytesThisResponse counts only
            // this response and is compared against its Content-Length.
            bytesDownloaded += bytesThisTime;
            bytesThisResponse += bytesThisTime;
            try {
                out.write(buffer, 0, bytesThisTime);
                out.flush();
            } catch (IOException e) {
                // A write failure with too little free space left is a file error
                if (this.request.targetFile != null && FileUtils.availableSpace(
                        getRootDirectory(this.request.targetFile.getAbsolutePath())) < bytesThisTime) {
                    return 492;
                }
                // Any other write failure is treated as transient and retried.
                return 7;
            }

            // The reported count includes bytes resumed from disk.
            listener.onProgress(context, request, bytesDownloaded);
        } while (!isCancelled());

        // stopped
        return 600;
    }

    /**
     * Called for each 200 or 206 response before any body is read. Because the new ETag is stored
     * first, a rejected resume still leaves the new value for the next attempt's If-Match.
     * Example: stored "a", received "b": the partial file is deleted and 7 retries the download
     * from byte 0. An empty new ETag clears the stored value and always passes.
     */
    private int checkEtag(DownloadRequest request, String etag) {
        // Store the ETag just received and compare it with the one stored
        // before; if they differ, the partial download cannot be resumed.
        String dbEtag = store.get("het");
        store.put("het", etag);

        if (!TextUtils.isEmpty(etag)) {
            // if a etag is found
            if (!TextUtils.isEmpty(dbEtag)) {
                // if a etag is found in DB.
                if (!dbEtag.equals(etag)) {
                    // if Resource has changed, Download can't be
                    // resumed.
                    if (LogConfig.debug) {
                        Logger.d("header=" + etag);
                    }
                    if (LogConfig.verbose) {
                        Logger.d("Service resouce has changed, download cannot be resumed");
                    }
                    if (request.targetFile != null) {
                        request.targetFile.delete();
                    }
                    return 7;
                }
            }
        }
        return 1;
    }

    /**
     * A 503 is retried after the fixed delay, since RetryDownload is thrown without a time and
     * getRetryTime then gives 3000 ms.
     */
    private int handleServiceUnavailable(HttpURLConnection conn) {
        if (LogConfig.debug) {
            Logger.d("Got HTTP response code 503");
        }
        return 7;
    }

    /**
     * Validates a 200 or 206 response before its body is read. The ETag check comes first; then
     * the Content-Length is recorded in "hcl" for isLengthValid.
     */
    private int checkResponseHeaders(HttpURLConnection conn, DownloadRequest request) {
        if (LogConfig.debug) {
            Logger.d("readResponseHeaders");
        }

        String contentDisposition = conn.getHeaderField("Content-Disposition") == null ? "" :
                conn.getHeaderField("Content-Disposition");

        String contentLocation = conn.getHeaderField("Content-Location") == null ? "" : conn
                .getHeaderField("Content-Location");

        String etag = conn.getHeaderField("ETag") == null ? "" : conn
                .getHeaderField("ETag");

        int state = checkEtag(request, etag);
        if (state != 1) {
            return state;
        }

        String transEncoding = conn.getHeaderField("Transfer-Encoding");
        // Content-Length is recorded only when there is no Transfer-Encoding. Otherwise "hcl"
        // is cleared, so an earlier response's length is not checked against this one.
        if (transEncoding == null) {
            String contentLength = conn.getHeaderField("Content-Length") == null ? ""
                    : conn.getHeaderField("Content-Length");
            store.put("hcl", contentLength);
        } else {
            store.put("hcl", "");
            if (LogConfig.verbose) {
                Logger.d("ignoring content-length because of xfer-encoding");
            }
        }

        if (LogConfig.verbose) {
            Logger.d("Content-Disposition: " + contentDisposition);
            Logger.d("Content-Length: " + store.get("hcl"));
            Logger.d("Content-Location: " + contentLocation);
            Logger.d("Target File: " + request.targetFile);
            Logger.d("ETag: " + store.get("het"));
            Logger.d("Transfer-Encoding: " + transEncoding);
        }

        // Example: no Content-Length and no Transfer-Encoding gives 492. Transfer-Encoding chunked
        // without a length passes. Any other Transfer-Encoding value without a length also gives
        // 492.
        boolean noSizeInfo = TextUtils.isEmpty(store.get("hcl"))
                && (transEncoding == null || !transEncoding.equalsIgnoreCase("chunked"));

        if (noSizeInfo) {
            return 492;
        }
        return 1;
    }

    /**
     * Dispatches one response by status code. Every branch returns a code to performDownload,
     * which finishes, retries or fails on it.
     */
    private int handleResponse(HttpURLConnection conn, DownloadRequest request,
            DownloadListener listener) throws IOException {
        int statusCode = conn.getResponseCode();
        if (LogConfig.debug) {
            int retryCount = store.getInt("nf", 3);
            Logger.d("received response for " + conn.getURL() + " statusCode=" + statusCode
                    + " retryTime=" + retryCount);
        }
        // Remember the last-modified time of the response
        store.put("tln",
                conn.getLastModified());

        // Server returns the file content
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
            // Only 200 and 206 carry a body that is saved.
            statusCode = downloadBody(conn, request, listener);
        } else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            statusCode = handleServiceUnavailable(conn);
        } else if (statusCode == HttpURLConnection.HTTP_MOVED_PERM
                // 301
                || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                // 302
                || statusCode == HttpURLConnection.HTTP_SEE_OTHER
                // 303
                || statusCode == 307) {
            statusCode = handleRedirect(conn, request);
        } else if (statusCode == HttpURLConnection.HTTP_PRECON_FAILED // 412
                && !TextUtils.isEmpty(store.get("het"))) {
            // precondition failed and the
            // ETag has been obtained
            statusCode = handleObsoleteFile(request);
        } else if (statusCode == 416) {
            // 416 means the requested Range lies outside the resource, so the partial file is
            // discarded whether or not an ETag is stored.
            statusCode = handleObsoleteFile(request);
        } else {
            statusCode = handleOtherFailure(statusCode);
        }

        return statusCode;
    }

    /**
     * Run one download attempt for the given request.
     *
     * @param request
     * @param listener
     * @throws RetryDownload if the attempt should be retried
     * @throws HttpStatusException if the download was stopped, finished or failed
     */
    private void performDownload(DownloadRequest request, DownloadListener listener) throws RetryDownload,
            HttpStatusException {
        // Cancellation before connecting ends the task with 600 instead of retrying.
        if (isCancelled()) {
            this.request.status = 600;
            throw new HttpStatusException(this.request.status, " task stop");
        }

        if (LogConfig.debug) {
            Logger.d("start download " + request.toString());
        }
        // Without network permission the task ends at once with 195 rather than retrying.
        if (!NetworkUtils.isNetworkAllowed()) {
            throw new HttpStatusException(195,
                    "no allow network");
        }

        int status = prepareResume(request);
        // A file that is already as long as totalBytes needs no request. The attempt ends through
        // an HttpStatusException carrying 200, which execute copies into request.status before
        // calling onFinish.
        if (status == 10) {
            throw new HttpStatusException(200,
                    "Download already finished");
        }
        // Only status 1 from prepareResume opens a connection; 492 goes straight to the failure
        // below.
        if (status == 1) {
            HttpURLConnection conn = null;
            try {
                conn = createConnection(context, request, false);
                conn.connect();
                status = handleResponse(conn, request, listener);
            } catch (IOException e) {
                status = 7;
                if (LogConfig.debug) {
                    Logger.d("HttpURLConnection connect failed", e);
                }
            } catch (Throwable e) {
                if (LogConfig.debug) {
                    Logger.d("HttpURLConnection connect failed", e);
                }
                status = 491;
            } finally {
                if (conn != null) {
                    // Runs for every outcome, before any retry delay in execute.
                    conn.disconnect();
                }
            }
        }

        // Only 7 becomes a retry. Every other code except 1 ends the task, including 600 from
        // cancellation and 8 from too many redirects.
        if (status != 1) {
            if (status == 7) {
                throw new RetryDownload();
            } else {
                throw new HttpStatusException(status, "target file error");
            }
        }

    }

    /**
     * Makes two checks at end of stream: this response's bytes against the stored Content-Length,
     * and the running total against totalBytes. Example: 1000 bytes on disk, totalBytes 5000, and
     * a 206 response with Content-Length 4000 that delivers 4000 bytes gives 4000 == 4000 and 5000
     * == 5000, so the lengths are valid. An empty "hcl" skips the first check, and totalBytes of 0
     * or less skips the second.
     */
    private boolean isLengthValid(DownloadRequest request, long bytesThisResponse) {
        // if Content-Length and downloadBytes not match
        boolean lengthMismatch;
        String contentLength = store.get("hcl");
        lengthMismatch = !TextUtils.isEmpty(contentLength) && bytesThisResponse
                != Long.parseLong(contentLength);

        //also check whether the totalBytes equals to bytesSoFar
        lengthMismatch |= (request.totalBytes <= 0 ? false : request.totalBytes
                != bytesDownloaded);

        if (LogConfig.verbose) {
            Logger.d("handle end of stream, excepted size:" + contentLength
                    + ", byte transferred this time:" + bytesThisResponse + ", totalBytes:"
                    + request.totalBytes + ", bytesSoFar:" + bytesDownloaded
                    + ", matches:"
                    + !lengthMismatch);
        }

        // A mismatch fails only for a file target; an in-memory body is accepted whatever its
        // length.
        if (lengthMismatch) {
            if (request.targetFile != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 1 to proceed, 10 when the file is already complete, and 492 when the target cannot
     * be used. For a file, its length on disk becomes bytesDownloaded, which applyRequestOptions
     * turns into a Range header; 3000 bytes on disk gives Range: bytes=3000-.
     */
    private int prepareResume(DownloadRequest request) {
        // Each attempt counts from the bytes on disk, none when the file is gone or in memory.
        bytesDownloaded = 0;
        // check the target file and pick up a partial download
        if (request.targetFile != null) {
            if (request.totalBytes <= 0) {
                // the expected size must be known when writing to a file
                return 492;
            }

            //check whether target file is a storage path
            if (!isStoragePath(request.targetFile.getAbsolutePath())) {
                return 492;
            }

            if (request.targetFile.exists()) {
                long fileLength = request.targetFile.length();
                if (fileLength == 0) {
                    // Nothing was downloaded yet, so delete the empty
                    // file and start over.
                    if (LogConfig.verbose) {
                        Logger.d("Obsoleted file deleted");
                    }
                    request.targetFile.delete();
                    return 1;
                } else {
                    // All right, we are resuming a download
                    // that already has some bytes.
                    if (LogConfig.verbose) {
                        Logger.d("Download resumed from:" + fileLength);
                    }

                    // Example: totalBytes 5000 with a 5000-byte file gives 10 without any request
                    // being made.
                    if (fileLength == this.request.totalBytes) {
                        // file length == content length
                        return 10;
                    }
                    bytesDownloaded = fileLength;
                    return 1;
                }
            } else {
                // A missing file only needs its parent directory. If that directory cannot be
                // created, the task ends with 492.
                File dir = request.targetFile.getParentFile();
                if (dir != null) {
                    if (!FileUtils.ensureDirectory(dir)) {
                        return 492;
                    }
                }
            }
        }

        return 1;
    }

    private int handleRedirect(HttpURLConnection conn, DownloadRequest request) {
        int redirectCount = store.getInt("rc", 5);
        // A count of 5 or more in "rc" ends the task with 8.
        if (redirectCount >= 5) {
            // too many redirects
            return 8;
        }
        String location = conn.getHeaderField("Location");
        if (location != null) {
            if (LogConfig.verbose) {
                Logger.d("Location :" + location);
            }
            try {
                URI current = new URI(this.request.url);
                request.redirectUrl = (current.resolve(new URI(location)))
                        .toString();
            } catch (URISyntaxException e) {
                if (LogConfig.verbose) {
                    Logger.w("Couldn't resolve redirect URI " + location + " for "
                            + this.request.url);
                }
                // A Location that cannot be parsed clears redirectUrl and ends the task with 9.
                request.redirectUrl = null;
                return 9;
            }
            store.put("rc", redirectCount + 1);
            return 7;
        }
        // Without a Location header, the same URL is simply tried again.
        return 7;
    }

    /**
     * Saves a 200 or 206 body: header checks, optional copy of response headers, then the sink is
     * opened and the data transferred. The file is opened in append mode so new bytes follow the
     * ones already on disk, matching the offset sent in Range.
     */
    private int downloadBody(HttpURLConnection conn, DownloadRequest request,
            DownloadListener listener) {
        int status = checkResponseHeaders(conn, request);
        if (status != 1) {
            return status;
        }

        // Copies the response headers listed in request.headerNames into request.headerValues.
        if (request.headerNames != null && request.headerValues != null) {
            extractHeaders(conn, request.headerNames, request.headerValues);
        }

        if (isCancelled()) {
            return 600;
        }

        // onStart receives the resumed offset, which is 0 for a fresh or in-memory download.
        listener.onStart(context, request, bytesDownloaded);
        InputStream in = null;
        OutputStream out = null;
        if (request.targetFile != null) {
            try {
                out = new FileOutputStream(request.targetFile, true);
            } catch (FileNotFoundException e) {
                if (LogConfig.verbose) {
                    e.printStackTrace();
                }
                return 492;
            }
        } else {
            out = new ByteArrayOutputStream();
        }

        String encoding = conn.getContentEncoding();
        try {
            in = conn.getInputStream();
            if (in == null) {
                return 7;
            }

            // Decoding matches the gzip and deflate encodings offered in Accept-Encoding. The
            // Content-Length counts the encoded bytes, so it is not checked against decoded ones.
            if ((encoding != null) && encoding.contains("gzip")) {
                in = new GZIPInputStream(in);
                store.put("hcl", "");
            } else if ((encoding != null) && encoding.contains("deflate")) {
                in = new InflaterInputStream(in);
                store.put("hcl", "");
            }

            status = transferData(request, listener, in, out);
        } catch (IOException e) {
            return 7;
        } finally {
            // Both streams are closed on every path. Closing a ByteArrayOutputStream has no
            // effect, so its bytes are still readable for onFinish below.
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
        }
        if (status == 1) {
            request.status = 200;
            // Marks the request state 2 once the download has succeeded.
            cancel();
            if (request.targetFile != null) {
                listener.onFinish(context, request, null);
            } else {
                listener.onFinish(context, request,
                        ((ByteArrayOutputStream) out).toByteArray());
            }
            // Removes the store entry under the URL's key, the same key the constructor gave the
            // store.
            store.remove(UrlUtils.toKey(request.url));
        }
        return status;
    }

    /**
     * Picks the filesystem whose free space transferData checks after a failed write: the download
     * cache directory or external storage, matched by path prefix. Any other path throws.
     */
    private File getRootDirectory(String path) {
        File internal = Environment.getDownloadCacheDirectory();
        if (path.startsWith(internal.getPath())) {
            return internal;
        } else {
            File external = Environment.getExternalStorageDirectory();
            if (path.startsWith(external.getPath())) {
                return external;
            } else {
                throw new IllegalArgumentException("Cannot determine filesystem root for "
                        + path);
            }
        }
    }

    /**
     * cancel writes state 2. Both methods lock the request, so a cancel from another thread is
     * seen by the next check in the transfer loop.
     */
    private boolean isCancelled() {
        synchronized (this.request) {
            if (this.request.state == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also called by this task on success and on every ending path in execute, so a finished
     * request is left in state 2.
     */
    public void cancel() {
        synchronized (this.request) {
            // stopped state
            this.request.state = 2;
        }
    }

    /**
     * Resets the retry count, then repeats performDownload until it returns normally, it throws
     * HttpStatusException, or the retries run out. Example: "nf" reads 0, 1 and 2 on the first
     * three RetryDownload throws, each followed by a 3000 ms sleep. The fourth sees 3, sets status
     * 497 and finishes, so at most four attempts are made when each asks for a retry.
     */
    @Override
    protected void execute() {
        boolean isDone = false;
        store.put("nf", 0);

        while (isDone == false) {
            try {
                performDownload(request, this.listener);
                isDone = true;
            } catch (RetryDownload e) {
                int retryTimes = store.getInt("nf", 3);
                if (retryTimes >= 3) {
                    this.request.status = 497;
                    cancel();
                    this.listener.onFinish(context, this.request, null);
                    isDone = true;
                } else {
                    int waitTime = e.getRetryTime();
                    store.put("nf", retryTimes + 1);
                    if (LogConfig.debug) {
                        Logger.d("Retry Download " + retryTimes + " times", e);
                    }
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e1) {
                    }
                }
            } catch (HttpStatusException e) {
                if (LogConfig.debug) {
                    Logger.d("Download Failed " + e.getMsg(), e);
                }
                request.status = e.getStatusCode();
                switch (e.getStatusCode()) {
                    case 492:
                        // Only 492 removes the target file here; other failures leave any partial
                        // file in place.
                        if (request.targetFile != null) {
                            request.targetFile.delete();
                        }
                        break;
                }
                cancel();
                listener.onFinish(context, request, null);
                isDone = true;
            }
        }
    }
}
