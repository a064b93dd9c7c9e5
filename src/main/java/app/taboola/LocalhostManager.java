/*
 * Runs one background thread that accepts loopback connections one at a time and answers each with
 * a single HTTP/1.0 response before closing it. start binds under the class lock, so concurrent
 * starts create at most one server. If binding fails, the error is logged and serverSocket stays
 * null, so a later start tries again. getPort reads the same socket and gives the actual port when
 * the setting is 0.
 */
package app.taboola;

import android.util.Log;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's local web server, on 127.0.0.1 only, at the port of the "localhost_port" setting
 * (0: any free port). It answers GET /path with the file under the storage root, or a folder's
 * names one a line. One server at most: a second start leaves the running one.
 */
public class LocalhostManager {
    public static final String KEY_PORT = "localhost_port";
    private static final String TAG = "LocalhostManager";
    private static final LocalhostManager instance = new LocalhostManager();
    private ServerSocket serverSocket;

    public static LocalhostManager getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            int port = AppSettings.getInstance().getInt(KEY_PORT, 8088);
            // Backlog 10: up to that many connections may wait while one request is served.
            serverSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Log.w(TAG, "cannot start", e);
            return;
        }
        // The loop keeps its own reference to the socket it serves.
        final ServerSocket server = serverSocket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        // Requests are answered one after another on this thread; closing the
                        // socket at the end of the try ends the response.
                        answer(socket);
                    } catch (IOException e) {
                        Log.w(TAG, "request failed", e);
                    }
                }
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /** The port the server listens on, or -1 when it is not running. */
    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // A closed connection gives null, which becomes "null" and splits into one part, so it
        // gets 400. For "GET /Music/a.mp3 HTTP/1.0", request[1] is "/Music/a.mp3", which is
        // resolved under the storage root.
        String[] request = String.valueOf(reader.readLine()).split(" ");
        OutputStream out = socket.getOutputStream();
        if (request.length < 2 || !"GET".equals(request[0])) {
            out.write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File root = new File(StorageUtils.getRootPath());
        File file = new File(root, request[1]);
        byte[] body;
        // Comparing canonical paths turns away names such as "/../x" that resolve outside the
        // root.
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.exists()) {
            out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file.isDirectory()) {
            StringBuilder names = new StringBuilder();
            String[] list = file.list();
            for (int i = 0; list != null && i < list.length; i++) {
                names.append(list[i]).append('\n');
            }
            body = names.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            // The whole file is read into memory before anything is sent.
            body = Files.readAllBytes(file.toPath());
        }
        out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
    }
}
