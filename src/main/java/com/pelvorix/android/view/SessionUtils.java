/*
 * Holds the current TransferSession in a public static field that any code can set; clearSession
 * does nothing when the field is null.
 */
package com.pelvorix.android.view;

import app.taboola.TransferSession;

/** The transfer running now, if any. */
public class SessionUtils {
    public static TransferSession currentSession;

    /** Stops the running transfer and forgets it. */
    public static void clearSession() {
        if (currentSession != null) {
            currentSession.cancel();
            currentSession = null;
        }
    }
}
