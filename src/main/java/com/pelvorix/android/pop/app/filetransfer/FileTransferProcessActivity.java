/*
 * Starts a TransferSession for the send screen's pending file names and the address and key from
 * its intent. It observes that session and turns each state change into the status text on the UI
 * thread. The session is also published in SessionUtils.currentSession once the previous one is
 * cleared, and the observer is removed when the activity is destroyed.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.view.SessionUtils;

import java.util.ArrayList;

import app.taboola.TransferInfo;
import app.taboola.TransferObserver;
import app.taboola.TransferSession;

/** Sends the pending files to the chosen device and shows how many are sent, then the end. */
public class FileTransferProcessActivity extends Activity implements TransferObserver {
    private TextView statusText;
    private TransferSession session;

    /**
     * Packs four extras; onCreate reads only address and key, while receive and apMode just ride
     * along on the intent.
     */
    public static void startTransferWithAp(Context context, boolean receive, String address, String key, boolean apMode) {
        Intent intent = new Intent(context, FileTransferProcessActivity.class);
        intent.putExtra("receive", receive);
        intent.putExtra("address", address);
        intent.putExtra("key", key);
        intent.putExtra("apMode", apMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = new TextView(this);
        setContentView(statusText);
        setTitle(R.string.transfer_send_title);
        // A copy, so later changes to the shared pending list do not alter this session's files.
        ArrayList<String> files = new ArrayList<>(FileTransferSendActivity.pendingFileNames);
        statusText.setText(getString(R.string.transfer_progress, 0, files.size()));
        TransferInfo info = new TransferInfo(getIntent().getStringExtra("address"), getIntent().getStringExtra("key"), files);
        // The old session is cleared before the new one is stored, so currentSession refers to
        // this transfer by the time start is called.
        SessionUtils.clearSession();
        session = new TransferSession(info);
        session.addObserver(this);
        SessionUtils.currentSession = session;
        session.start();
    }

    @Override
    public void onTransferStateChanged(final TransferInfo info, int fileIndex, final int state) {
        // The status view is always updated through runOnUiThread, whichever thread delivers the
        // state change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == TransferSession.STATE_DONE) {
                    // Only success empties the pending list; after a failure the same files stay
                    // pending.
                    FileTransferSendActivity.pendingFileNames.clear();
                    statusText.setText(R.string.transfer_done);
                } else if (state == TransferSession.STATE_FAILED) {
                    statusText.setText(R.string.transfer_failed);
                } else {
                    // Any other state shows progress; for example, 2 of 5 files sent fills
                    // transfer_progress with 2 and 5.
                    statusText.setText(getString(R.string.transfer_progress, info.sentCount, info.files.size()));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops callbacks into a destroyed activity; the session itself is
        // not stopped here.
        session.removeObserver(this);
    }
}
