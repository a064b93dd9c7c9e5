/*
 * Runs a minimal HTTP server on its own thread. startServer binds the port on the local address
 * and starts run, which accepts one connection at a time. For each, it reads the request line and
 * headers, answers the hostname probe or an upload, and closes the socket. stopServer closes the
 * listening socket, which makes accept throw and so ends the loop.
 */
package com.pelvorix.android.pop.app.filetransfer;

import com.pelvorix.android.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import app.taboola.NetConstants;

/**
 * The receiving side's server on NetConstants.port at this device's address. It answers the
 * hostname probe ("GET /hostname") with its name as HostScanner expects, and stores each file sent
 * with "POST /upload" (name in X-File-Name, bytes in the body) in the receive folder.
 */
public class FileReceiveServer extends Thread {
    private final String name;
    private final String folder;
    private ServerSocket serverSocket;

    public FileReceiveServer(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    /** Binds the port and starts serving; false when the port can't be had. */
    public boolean startServer() {
        try {
            // Binds to this device's address only, not every interface; the backlog of 10 lets up
            // to ten connections wait while one is served.
            serverSocket = new ServerSocket(NetConstants.port, 10, InetAddress.getByName(DeviceInfo.getLocalIpAddress()));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        start();
        return true;
    }

    public void stopServer() {
        try {
            if (serverSocket != null) {
                // Closing makes the blocked accept() in run throw, and isClosed then ends the
                // loop.
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            // Connections are served strictly one after another; try-with-resources closes each
            // socket, which ends the response since "Connection: close" is sent.
            try (Socket socket = serverSocket.accept()) {
                // A client that sends nothing for 10 seconds makes a read throw, and the catch
                // below moves on to the next connection.
                socket.setSoTimeout(10000);
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // After stopServer the accept failure is expected, so it is not logged.
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        Map<String, String> headers = new HashMap<>();
        // Headers end at the blank line or at end of stream. Names are trimmed and lowercased so
        // the lookups below ignore case, and a repeated header replaces the earlier one. Lines
        // with no colon, or starting with one, are skipped.
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String length = headers.get("content-length");
        // Without Content-Length the body counts as empty, so an upload then produces an empty
        // file.
        long bodyLength = length == null ? 0 : Long.parseLong(length);
        // The trailing space in the prefix matches only the exact path, so "GET /hostname2 ..."
        // falls through to 404.
        if (requestLine != null && requestLine.startsWith("GET /hostname ")) {
            // Any probe body is skipped. The reply carries no Content-Length and ends with the
            // name and CRLF; closing the connection marks its end.
            in.skip(bodyLength);
            out.write(("HTTP/1.1 200 OK\r\nServer: ES Name Response Server\r\nConnection: close\r\n\r\n"
                    + name + "\r\n").getBytes("UTF-8"));
        } else if (requestLine != null && requestLine.startsWith("POST /upload ") && headers.containsKey("x-file-name")) {
            // The header is URL-decoded, then cut to its last path element by File.getName. For
            // example, "a%2Fb.txt" decodes to "a/b.txt" and is stored as "b.txt". An existing file
            // of that name is overwritten.
            String fileName = new File(URLDecoder.decode(headers.get("x-file-name"), "UTF-8")).getName();
            // mkdirs creates the folder on the first upload and changes nothing once it exists.
            new File(folder).mkdirs();
            try (OutputStream file = new FileOutputStream(new File(folder, fileName))) {
                copy(in, file, bodyLength);
            }
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
        }
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        while (length > 0) {
            // Each read asks for at most the bytes still owed, so nothing past the body is
            // consumed. For example, 20000 bytes are read in chunks of up to 8192, 8192 and 3616.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            // A short body throws before the 200 reply is written; the partly written file is
            // closed and left in place.
            if (n < 0) {
                throw new IOException("the sender stopped before the end of the file");
            }
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    /**
     * Reads bytes up to a newline, dropping every CR so both CRLF and LF endings work, and decodes
     * them as UTF-8. It returns null only when the stream ended before any byte; an empty line
     * gives "", which ends the header loop.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
