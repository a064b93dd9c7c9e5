/*
 * Runs a transfer on its own thread, uploading each file entry in order over HTTP and telling
 * observers the state at each step. Each entry is split at a newline into a path and an optional
 * name to send it under. The loop stops at the first failure, or before the next file once cancel
 * is called; a file already being sent is finished.
 */
package app.taboola;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends a transfer's files one by one to the receiving device's server (POST /upload, the name in
 * the X-File-Name header). Observers hear STATE_SENDING for each file, then STATE_DONE or, at the
 * first file that fails, STATE_FAILED.
 */
public class TransferSession implements Runnable {
    public static final int STATE_SENDING = 1;
    public static final int STATE_DONE = 4;
    public static final int STATE_FAILED = 5;
    private final TransferInfo info;
    /**
     * Copy-on-write, so observers can be added or removed while a notification is iterating;
     * callbacks run on the transfer thread.
     */
    private final List<TransferObserver> observers = new CopyOnWriteArrayList<>();
    private volatile boolean cancelled;

    public TransferSession(TransferInfo info) {
        this.info = info;
    }

    public void addObserver(TransferObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(TransferObserver observer) {
        observers.remove(observer);
    }

    public void start() {
        new Thread(this, "transfer").start();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        for (int i = 0; i < info.files.size() && !cancelled; i++) {
            notifyObservers(i, STATE_SENDING);
            // E.g. "/sdcard/a.jpg\nphoto.jpg" sends /sdcard/a.jpg under the name photo.jpg;
            // without a newline the file's own name is used.
            String[] entry = info.files.get(i).split("\n");
            File file = new File(entry[0]);
            try {
                send(file, entry.length > 1 ? entry[1] : file.getName());
                // Counts only files whose upload got a 200 answer.
                info.sentCount++;
            } catch (Exception e) {
                e.printStackTrace();
                notifyObservers(i, STATE_FAILED);
                return;
            }
        }
        // The final event carries the last index, with STATE_FAILED after a cancel; with an empty
        // list the index is -1, reported as STATE_DONE.
        notifyObservers(info.files.size() - 1, cancelled ? STATE_FAILED : STATE_DONE);
    }

    private void send(File file, String name) throws Exception {
        URL url = new URL("http://" + info.address + ":" + NetConstants.port + "/upload");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body length is fixed to the file size read now, so the stream must write exactly
            // that many bytes.
            connection.setFixedLengthStreamingMode(file.length());
            // URL-encoded so non-ASCII names fit in a header; URLEncoder turns spaces into "+".
            connection.setRequestProperty("X-File-Name", URLEncoder.encode(name, "UTF-8"));
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new Exception("refused: " + connection.getResponseCode());
            }
        } finally {
            // Runs on success and on failure, releasing the connection.
            connection.disconnect();
        }
    }

    private void notifyObservers(int index, int state) {
        for (TransferObserver observer : observers) {
            observer.onTransferStateChanged(info, index, state);
        }
    }
}
