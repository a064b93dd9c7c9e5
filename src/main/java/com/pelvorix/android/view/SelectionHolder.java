/*
 * One static list is shared across the process; clear synchronizes on the list itself, the lock
 * other users should hold when they read or change it across threads.
 */
package com.pelvorix.android.view;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/** The files chosen for sending, shared by the file selection pages. */
public class SelectionHolder {
    public static final List<FileObject> selected = new ArrayList<>();

    public static void clear() {
        synchronized (selected) {
            selected.clear();
        }
    }
}
