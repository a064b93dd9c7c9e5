/*
 * Keeps card titles in a process-wide map keyed by card id. When opened, it lists them newest
 * first, and the empty view shows while there are none.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.pop.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.taboola.Card;

/** The message box: the tip and topic messages the app holds, newest first, or an empty note. */
public class MessageBoxActivity extends Activity {
    /**
     * Insertion order is kept, and a put with an existing id replaces the title in its first
     * position, so a repeated card neither moves nor appears twice.
     */
    private static final Map<String, String> messages = new LinkedHashMap<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageBoxActivity.class));
    }

    /** Keeps a tip or topic card's title for the message box, once for each card id. */
    public static synchronized void addMessage(Card card) {
        messages.put(card.getId(), card.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        ListView list = findViewById(R.id.message_list);
        list.setEmptyView(findViewById(R.id.message_empty));
        List<String> newestFirst;
        // The copy is taken under the class lock, the one addMessage holds as a static
        // synchronized method, so it never sees a half-done put.
        synchronized (MessageBoxActivity.class) {
            newestFirst = new ArrayList<>(messages.values());
        }
        // Reversing insertion order puts the last added first; ids added as A, B, C show as C, B,
        // A.
        Collections.reverse(newestFirst);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, newestFirst));
    }
}
