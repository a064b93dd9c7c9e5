/*
 * Stacks one button per added peer vertically, labelled with the peer's name, and forwards taps to
 * the listener; clearPeers removes them all.
 */
package com.pelvorix.android.pop.app.filetransfer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.taboola.HostInfo;

/** One button per receiving device found, named after it; tapping one picks that device. */
public class IconFrameView extends LinearLayout {
    private Listener listener;

    public interface Listener {
        void onPeerClick(HostInfo peer);
    }

    public IconFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call adds a new button, so adding the same peer twice shows it twice.
     */
    public void addPeer(final HostInfo peer) {
        Button icon = new Button(getContext());
        icon.setText(peer.name);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the buttons were added still
                // gets taps; with none set, a tap does nothing.
                if (listener != null) {
                    listener.onPeerClick(peer);
                }
            }
        });
        addView(icon);
    }

    public void clearPeers() {
        removeAllViews();
    }
}
