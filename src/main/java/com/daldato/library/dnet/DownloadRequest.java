/*
 * A mutable record with public fields: the caller fills the input fields before a run, and the run
 * writes status, state and headerValues back into the same object.
 */
package com.daldato.library.dnet;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One download: what to fetch and where to put it, and, once it has run, how it ended.
 * A null targetFile downloads into memory; a file download needs totalBytes, the expected size.
 */
public class DownloadRequest {
    public int id;
    public String url;
    public String redirectUrl;
    public File targetFile;
    public long totalBytes;
    public String userAgent;
    public Map<String, String> extraHeaders;
    public boolean followRedirects;
    /** Names of the response headers to copy into headerValues. */
    public List<String> headerNames;
    /**
     * Header name to its values, as written back by the run.
     */
    public Map<String, List<String>> headerValues;
    /** The result: 200 on success, otherwise the failure code. */
    public int status;
    /** 2 once the task is stopped or done. */
    public int state;

    @Override
    public String toString() {
        // Prints only the identifying fields; headers, status and state are left out.
        return "DownloadRequest{id=" + id + ", url=" + url + ", targetFile=" + targetFile
                + ", totalBytes=" + totalBytes + "}";
    }
}
