/*
 * Tests DownloadTask against a loopback HttpServer that records each request's Range header in
 * ranges. Each test builds a DownloadRequest, runs the task synchronously on the test thread with
 * a Recorder listener, then checks request.status, the target file or the in-memory data, the
 * listener calls and the requests the server saw. Handlers mimic full and ranged bodies,
 * compression, redirects, error codes and header copying, and the server is stopped after every
 * test.
 */
package com.daldato.library.dnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One entry per request in arrival order, null when the request had no Range; tests count
     * requests by its size.
     */
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;

    /**
     * 20000 bytes of a repeating pattern (i * 31 cut to a byte, so index 9 gives 279 and stores
     * 23), which lets any misplaced or repeated chunk fail the array comparison.
     */
    private static final byte[] BODY = new byte[20000];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31);
        }
    }

    /** Records what the task tells its listener; cancels it at the first chunk when asked. */
    private static class Recorder implements DownloadListener {
        /**
         * Stays -1 until onStart, so a test can tell that no start was reported.
         */
        long startBytes = -1;
        List<Long> progress = new ArrayList<>();
        int finishes;
        byte[] data;
        DownloadTask cancelAtFirstChunk;

        @Override
        public void onStart(Context context, DownloadRequest request, long bytesSoFar) {
            startBytes = bytesSoFar;
        }

        @Override
        public void onProgress(Context context, DownloadRequest request, long bytesSoFar) {
            progress.add(bytesSoFar);
            // Cancelling inside the first progress callback makes run stop after that first chunk.
            if (cancelAtFirstChunk != null) {
                cancelAtFirstChunk.cancel();
            }
        }

        @Override
        public void onFinish(Context context, DownloadRequest request, byte[] data) {
            finishes++;
            this.data = data;
        }
    }

    /** Serves every request with handler on 127.0.0.1 and keeps each request's Range header. */
    private String serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            handler.handle(exchange);
            // The exchange is closed after the handler, so it ends even when the handler wrote
            // nothing.
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** 200 with the whole body, or 206 with the rest (chunked) when a Range asks for it. */
    private static void sendBody(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Removing every non-digit from "bytes=N-" leaves N, so "bytes=4096-" resumes from 4096.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // With HttpServer a length of 0 means chunked encoding, so a 206 reply carries no
        // Content-Length.
        exchange.sendResponseHeaders(range == null ? 200 : 206, range == null ? BODY.length : 0);
        exchange.getResponseBody().write(BODY, from, BODY.length - from);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        // With HttpServer a length of -1 means no body; the 304, 302, 416, 404 and 503 replies use
        // it.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static DownloadRequest request(String url, File target) {
        DownloadRequest request = new DownloadRequest();
        request.url = url;
        request.targetFile = target;
        // A file target is given BODY's length as its expected total, and a memory download gets
        // 0.
        request.totalBytes = target == null ? 0 : BODY.length;
        return request;
    }

    private static File target() {
        return new File(Environment.getExternalStorageDirectory(), "dl/file.bin");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void downloadToFileWritesTheWholeBody() throws Exception {
        String base = serve(DownloadTaskTest::sendBody);
        DownloadRequest request = request(base + "/file", target());
        Recorder recorder = new Recorder();
        // Calling run directly executes the whole download on the test thread, so the asserts
        // below see the final state.
        new DownloadTask(context, request, recorder).run();

        assertEquals(200, request.status);
        assertArrayEquals(BODY, Files.readAllBytes(target().toPath()));
        assertEquals(0, recorder.startBytes);
        // At least five progress calls show the 20000 bytes were read in several chunks.
        assertTrue(recorder.progress.size() >= 5);
        assertEquals(BODY.length, (long) recorder.progress.get(recorder.progress.size() - 1));
        assertEquals(1, recorder.finishes);
        // A download to a file hands null data to onFinish.
        assertNull(recorder.data);
    }

    @Test
    public void cancelStopsBeforeTheNextChunk() throws Exception {
        String base = serve(DownloadTaskTest::sendBody);
        DownloadRequest request = request(base + "/file", target());
        Recorder recorder = new Recorder();
        DownloadTask task = new DownloadTask(context, request, recorder);
        recorder.cancelAtFirstChunk = task;
        task.run();

        // A cancelled task ends with status 600 and still calls onFinish once.
        assertEquals(600, request.status);
        assertEquals(1, recorder.progress.size());
        assertEquals(1, recorder.finishes);
        // The file holds exactly the bytes reported at the first chunk, so nothing past it was
        // written.
        assertEquals((long) recorder.progress.get(0), target().length());
        assertTrue(target().length() < BODY.length);
    }

    @Test
    public void resumeAsksForTheRestAndAppends() throws Exception {
        String base = serve(DownloadTaskTest::sendBody);
        // A first run stopped after one chunk leaves part of the file on disk.
        Recorder first = new Recorder();
        DownloadTask stopped = new DownloadTask(context, request(base + "/file", target()), first);
        first.cancelAtFirstChunk = stopped;
        stopped.run();
        long partial = target().length();

        // The server answers the Range with a chunked 206, so no Content-Length is sent.
        DownloadRequest request = request(base + "/file", target());
        Recorder recorder = new Recorder();
        new DownloadTask(context, request, recorder).run();
        // The second request resumes from the partial file's length, for example "bytes=4096-"
        // after 4096 bytes.
        assertEquals("bytes=" + partial + "-", ranges.get(1));
        // onStart reports the bytes already on disk instead of 0.
        assertEquals(partial, recorder.startBytes);
        assertEquals(200, request.status);
        assertArrayEquals(BODY, Files.readAllBytes(target().toPath()));

        DownloadRequest again = request(base + "/file", target());
        new DownloadTask(context, again, new Recorder()).run();
        assertEquals(200, again.status);
        // A third run over the complete file sends no request, since ranges still holds two
        // entries, and it still ends with 200.
        assertEquals(2, ranges.size());
    }

    @Test
    public void unchangedFileWithALastModifiedTimeIsResumedOrFetchedAgain() throws Exception {
        // Every response carries Last-Modified, and any conditional request gets a bodiless 304.
        String base = serve(exchange -> {
            exchange.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
            if (exchange.getRequestHeaders().getFirst("If-Modified-Since") != null) {
                send(exchange, 304, new byte[0]);   // the file has not changed since
            } else {
                sendBody(exchange);
            }
        });
        // One round keeps the partial file and the other deletes it. Either way the next run must
        // end with the whole body on disk.
        for (boolean deleted : new boolean[]{false, true}) {
            Recorder first = new Recorder();
            DownloadTask stopped = new DownloadTask(context, request(base + "/file", target()), first);
            first.cancelAtFirstChunk = stopped;
            stopped.run();
            if (deleted) {
                target().delete();
            }
            DownloadRequest request = request(base + "/file", target());
            new DownloadTask(context, request, new Recorder()).run();
            assertEquals(200, request.status);
            assertArrayEquals(BODY, Files.readAllBytes(target().toPath()));
            // The file is deleted so the next round starts from nothing.
            target().delete();
        }
    }

    @Test
    public void decodesGzipAndDeflateIntoMemoryAndFile() throws Exception {
        byte[] text = "hello, downloads".getBytes("UTF-8");
        String base = serve(exchange -> {
            boolean gzip = exchange.getRequestURI().getPath().equals("/gz");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // /gz answers with gzip and every other path with zlib deflate.
            OutputStream out = gzip ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes);
            out.write(text);
            out.close();
            exchange.getResponseHeaders().add("Content-Encoding", gzip ? "gzip" : "deflate");
            send(exchange, 200, bytes.toByteArray());
        });
        for (String path : new String[]{"/gz", "/deflate"}) {
            // A null target sends the decoded bytes to onFinish instead of a file.
            DownloadRequest request = request(base + path, null);
            Recorder recorder = new Recorder();
            new DownloadTask(context, request, recorder).run();
            assertEquals(200, request.status);
            assertArrayEquals(text, recorder.data);

            DownloadRequest toFile = request(base + path, target());
            // The file case expects the decoded length, not BODY's.
            toFile.totalBytes = text.length;
            new DownloadTask(context, toFile, new Recorder()).run();
            assertEquals(200, toFile.status);
            assertArrayEquals(text, Files.readAllBytes(target().toPath()));
            target().delete();
        }
    }

    @Test
    public void redirectIsFollowedUntilFiveAreCounted() throws Exception {
        String base = serve(exchange -> {
            if (exchange.getRequestURI().getPath().equals("/old")) {
                exchange.getResponseHeaders().add("Location", "/file");
                send(exchange, 302, new byte[0]);
            } else {
                sendBody(exchange);
            }
        });
        DownloadRequest request = request(base + "/old", target());
        new DownloadTask(context, request, new Recorder()).run();
        assertEquals(200, request.status);
        // redirectUrl holds the followed URL in absolute form, even though Location was relative.
        assertEquals(base + "/file", request.redirectUrl);
        assertArrayEquals(BODY, Files.readAllBytes(target().toPath()));

        // Success drops the URL's record, so its redirect count starts again from 0.
        target().delete();
        DownloadRequest next = request(base + "/old", target());
        DownloadTask task = new DownloadTask(context, next, new Recorder());
        assertEquals(0, task.store.getInt("rc", 0));
        // Presetting the count to 5 means the next redirect goes over the limit.
        task.store.put("rc", 5);
        task.run();
        // Only the /old request is made before the task ends with status 8: the two earlier
        // requests plus this one make three.
        assertEquals(8, next.status);
        assertEquals(3, ranges.size());
    }

    @Test
    public void serviceUnavailableRetriesUntilTheyRunOut() throws Exception {
        String base = serve(exchange -> send(exchange, 503, new byte[0]));
        DownloadRequest request = request(base + "/busy", null);
        Recorder recorder = new Recorder();
        new DownloadTask(context, request, recorder).run();
        // A 503 is retried until the retries run out: four requests in all, status 497, and one
        // onFinish.
        assertEquals(497, request.status);
        assertEquals(4, ranges.size());
        assertEquals(1, recorder.finishes);
    }

    @Test
    public void rangeNotSatisfiableRestartsTheFile() throws Exception {
        String base = serve(exchange -> {
            if (exchange.getRequestHeaders().getFirst("Range") != null) {
                send(exchange, 416, new byte[0]);
            } else {
                sendBody(exchange);
            }
        });
        // A 100-byte file already on disk makes the task send a Range from 100.
        target().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target())) {
            out.write(new byte[100]);
        }
        DownloadRequest request = request(base + "/file", target());
        new DownloadTask(context, request, new Recorder()).run();
        // The 416 reply to "bytes=100-" leads to a second request without any Range, which
        // rewrites the file from the start.
        assertEquals(Arrays.asList("bytes=100-", null), ranges);
        assertEquals(200, request.status);
        assertArrayEquals(BODY, Files.readAllBytes(target().toPath()));
    }

    @Test
    public void unhandledStatusEndsWith9() throws Exception {
        String base = serve(exchange -> send(exchange, 404, new byte[0]));
        DownloadRequest request = request(base + "/missing", null);
        new DownloadTask(context, request, new Recorder()).run();
        // A 404 is not retried: a single request, then status 9.
        assertEquals(9, request.status);
        assertEquals(1, ranges.size());
    }

    @Test
    public void noNetworkEndsWith195() throws Exception {
        String base = serve(DownloadTaskTest::sendBody);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        DownloadRequest request = request(base + "/file", null);
        new DownloadTask(context, request, new Recorder()).run();
        assertEquals(195, request.status);
        // With no network the task ends with 195 before any request reaches the server.
        assertEquals(0, ranges.size());
    }

    @Test
    public void selectedHeadersAreCopiedWithCustomETag() throws Exception {
        // A plain socket server, since HttpServer changes the case of header names.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads lines until the blank line that ends the request head.
                    while (!in.readLine().isEmpty()) {
                        // read the request head
                    }
                    // Custom-ETag must end up under the requested ETag name, while X-Id is copied
                    // as is.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nCustom-ETag: \"v2\"\r\n"
                            + "X-Id: 7\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok").getBytes("UTF-8"));
                } catch (IOException e) {
                    // the test's assertions report it
                }
            }).start();
            DownloadRequest request = request("http://127.0.0.1:" + socket.getLocalPort() + "/h", null);
            // Only the listed names are collected; X-None never appears in the reply, so it gets
            // no entry and the map holds two.
            request.headerNames = Arrays.asList("ETag", "X-Id", "X-None");
            request.headerValues = new HashMap<>();
            new DownloadTask(context, request, new Recorder()).run();
            assertEquals(200, request.status);
            assertEquals(Arrays.asList("\"v2\""), request.headerValues.get("ETag"));
            assertEquals(Arrays.asList("7"), request.headerValues.get("X-Id"));
            assertEquals(2, request.headerValues.size());
        }
    }
}
