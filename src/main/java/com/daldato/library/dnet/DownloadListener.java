/*
 * Each hook gets the Context and the DownloadRequest itself, so one listener can serve several
 * requests by telling them apart by request.id or url.
 */
package com.daldato.library.dnet;

import android.content.Context;

/**
 * Told how a DownloadTask runs: once at the start of the body, after each chunk, and once at the
 * end, when request.status holds the result.
 */
public interface DownloadListener {
    void onStart(Context context, DownloadRequest request, long bytesSoFar);

    void onProgress(Context context, DownloadRequest request, long bytesSoFar);

    /** data is the body of an in-memory download that succeeded, otherwise null. */
    void onFinish(Context context, DownloadRequest request, byte[] data);
}
