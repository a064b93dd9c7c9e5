/*
 * Defines no behaviour, only the KEY constant for other code to use.
 */
package com.pelvorix.android.pop.app.log;

/** The log page of one app's activity; KEY is its log key. */
public class AppLogPage {
    public static final String KEY = "app_log";
}
