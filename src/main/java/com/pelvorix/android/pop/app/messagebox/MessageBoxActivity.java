package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.pop.R;

import java.util.ArrayList;
import java.util.List;

/** The message box: the tip and topic messages the app holds, newest first, or an empty note. */
public class MessageBoxActivity extends Activity {
    private static final List<String> messages = new ArrayList<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageBoxActivity.class));
    }

    /** Keeps a message (a tip or topic card's title) for the message box. */
    public static synchronized void addMessage(String message) {
        messages.add(0, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        ListView list = findViewById(R.id.message_list);
        list.setEmptyView(findViewById(R.id.message_empty));
        synchronized (MessageBoxActivity.class) {
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(messages)));
        }
    }
}
